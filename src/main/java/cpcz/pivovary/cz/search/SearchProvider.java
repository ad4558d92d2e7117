/*
 * Serves search suggestions as a content provider. A query takes the typed text from the first
 * selection argument, lowercases it and strips Czech accents, then returns the matching rows from
 * the local database through SearchDataSource. The database helper is built in onCreate, so it
 * exists before any query arrives. Insert, update, delete and getType do nothing and return 0 or
 * null.
 */
package cpcz.pivovary.cz.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import cpcz.pivovary.cz.data.DatabaseHelper;
import cpcz.pivovary.cz.utils.StringHelper;

public class SearchProvider extends ContentProvider {
    public static  String AUTHORITY = "cpcz.pivovary.cz.search.SearchProvider";
    String tag = "SearchProvider";
    private DatabaseHelper databaseHelper = null;

    public SearchProvider(){
    }

    private Cursor searchWords(String query) {
        query = StringHelper.prepareForSearch(query.toLowerCase());
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // These columns follow the SearchManager suggestion layout: a row id, two lines of text,
        // and the data placed on the intent when the user picks a suggestion.
        String[] columns = {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
        };
        return SearchDataSource.getWordMatches(db, query, columns);
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only selectionArgs[0] is read, so the array must hold at least one element. The uri,
        // projection, selection and sortOrder arguments are ignored.
        return searchWords(selectionArgs[0]);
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
