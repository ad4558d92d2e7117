/*
 * Base class for stores backed by one table. A subclass supplies toContentValues and updateSingle,
 * and the shared methods insert or update lists through them against mTable. mDatabase comes
 * either from a passed-in SQLiteDatabase or from open(), which only works after the Context
 * constructor because that constructor alone creates the DatabaseHelper, and close() needs that
 * helper too.
 */
package cpcz.pivovary.cz.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class DataSource<T> {

	public static final String TAG = "DataSource";

	private DatabaseHelper databaseHelper;
	
	public String mTable;

	/**
	 * Passed to insert as nullColumnHack, which lets an empty ContentValues still produce a row
	 * with this column set to null.
	 */
	private String nullColumnHack;
	
	public SQLiteDatabase mDatabase;

	/**
	 * Creates neither a helper nor a database, so mDatabase must be assigned before any method
	 * that uses it.
	 */
	public DataSource(String table, String nullColumnHack) {
		this.mTable = table;
		this.nullColumnHack = nullColumnHack;
	}

	public DataSource(Context context, String table, String nullColumnHack) {
		databaseHelper = new DatabaseHelper(context);		
		this.mTable = table;
		this.nullColumnHack = nullColumnHack;		
	}

	public DataSource(SQLiteDatabase db, String table, String nullColumnHack) {
		this.mDatabase = db;
		this.mTable = table;
		this.nullColumnHack = nullColumnHack;
	}

	public void close() {
		databaseHelper.close();
	}
	
	/**
	 * The table name is joined into the SQL as text rather than bound as an argument.
	 */
	public void deleteAllFromTable(String tableName) {
        mDatabase.execSQL("DELETE FROM " + tableName);
    }

	// Create / Insert / Update row

	public void createAfterDeleteTransactional(List<T> events) {
		// The delete and all inserts share one transaction, so anything thrown part way rolls back
		// the delete as well.
		mDatabase.beginTransaction();
		try {
			deleteAllFromTable(mTable);

			for (T event : events) {
				createSingle(event);
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * Runs without a transaction, so a failure part way leaves the earlier inserts in place.
	 */
	public void createMultiple(List<T> objects) {
		for (T object : objects) {
			createSingle(object);
		}
	}

	public void createSingle(T object) {
		ContentValues values = toContentValues(object);
		mDatabase.insert(mTable, nullColumnHack, values);
	}

	// convert object to ContentValues
	protected abstract ContentValues toContentValues(T object);

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/**
	 * Valid only after the Context constructor; it replaces any database set before.
	 */
	public SQLiteDatabase open() throws SQLException {
		mDatabase = databaseHelper.getWritableDatabase();
		return mDatabase;
	}
	
	public void updateMultiple(List<T> objects) {
		for (T object : objects) {
			updateSingle(object);
		}
	}

	public abstract void updateSingle(T object);
}
