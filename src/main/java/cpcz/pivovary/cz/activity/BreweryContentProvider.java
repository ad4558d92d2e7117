/*
 * Serves brewery rows to content resolvers from the app's SQLite database. onCreate builds the
 * DatabaseHelper that query later opens for reading. query returns the BreweryDataSource cursor
 * and ties it to one of two content URIs for change notification. Insert, update and delete change
 * nothing and return 0 or null.
 */
package cpcz.pivovary.cz.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cpcz.pivovary.cz.data.BreweryDataSource;
import cpcz.pivovary.cz.data.DatabaseHelper;

public class BreweryContentProvider extends ContentProvider {

	public static String AUTHORITY = "cpcz.pivovary.cz.activity.BreweryContentProvider";
	
	private static final String TAG = "BreweryContentProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/brewery");
	public static final Uri CONTENT_URI_DISCOUNT = Uri.parse("content://" + AUTHORITY + "/brewerydiscount");

	DatabaseHelper databaseHelper = null;
	
	@Override
	public boolean onCreate() {
		databaseHelper = new DatabaseHelper(getContext());
		
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		// Projection, selection, arguments and sort order are not passed on, so every URI yields
		// the same rows.
		Cursor cursor = BreweryDataSource.getBreweryCursor(db, false, true);
		
		Context context = getContext();
		if (context != null) {
			// Any URI other than CONTENT_URI is watched as the discount URI, and the cursor's
			// observers are told when a change is notified on the URI chosen here.
			cursor.setNotificationUri(context.getContentResolver(), (uri.equals(CONTENT_URI) ? CONTENT_URI : CONTENT_URI_DISCOUNT));
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
