/*
 * Reads and writes the brewery SQLite table for Brewery objects. Static helpers build raw SELECT
 * statements from a column list and from the filter and sort held by the FilterData singleton, and
 * cursorToBrewery maps each row back, reading the extra columns only in all-columns mode.
 * updateBreweriesData merges a downloaded list inside one transaction, matching rows on pid or on
 * the pin column depending on the sync type, and updateDistance fills the distance column that the
 * Geo sort orders by. Every instance method needs mDatabase set, either by the database
 * constructor or by open() after the Context constructor.
 */
package cpcz.pivovary.cz.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BreweryDataSource extends DataSource<Brewery> {

	public static final String TAG = "BreweryDataSource";

	/**
	 * mDatabase stays null here until DataSource.open() is called.
	 */
	public BreweryDataSource(Context context) {
		super(context, "brewery", "suggest_text_1");
	}

	/**
	 * No DatabaseHelper is created here, so open() and close() from DataSource are not usable with
	 * this instance.
	 */
	public BreweryDataSource(SQLiteDatabase db) {
		super(db, "brewery", "suggest_text_1");
	}

	/**
	 * The names must all exist in the table or the query fails; cursorToBrewery looks columns up
	 * by name, so their order does not matter.
	 */
	public static String[] getAllColumns() {
		return new String[] { "_id", "pid", "suggest_intent_data",
				"suggest_text_1", "namefn", "firm", "type", "open",
				"suggest_text_2", "addressfn", "region", "state", "lat", "lng",
				"street", "telf", "email", "www", "fb", "owner", "brewer",
				"beers", "product", "rating", "ratings", "rated", "visits",
				"visited", "updated" };
	}

	public static Cursor getBreweryCursor(SQLiteDatabase db,
			boolean allColumns, boolean showAll) {

		FilterData filter = FilterData.getInstance();

		String[] columns = allColumns ? getAllColumns() : getMapColumns();
		// Arrays.toString gives "[a, b]"; stripping the brackets leaves a comma list, e.g. {"_id",
		// "lat"} becomes "DISTINCT _id, lat".
		String columnsQuery = "DISTINCT "
				+ Arrays.toString(columns).replaceAll("\\[|\\]", "");

		// Any filter value not matched below leaves no WHERE clause, so every row is returned.
		String whereQuery = "";
		if (filter.getFilter() == FilterData.FilterType.Opened) {
			// The three LIKE terms are ORed, each matching the first letter of the type column.
			whereQuery = " WHERE type LIKE 'P%' OR type LIKE 'M%' OR type LIKE 'S%'";
		} else if (filter.getFilter() == FilterData.FilterType.Flying) {
			whereQuery = " WHERE type LIKE 'L%'";
		} else if (filter.getFilter() == FilterData.FilterType.Prepared) {
			whereQuery = " WHERE type LIKE 'N%'";
		} else if (filter.getFilter() == FilterData.FilterType.Closed) {
			whereQuery = " WHERE type LIKE 'Z%'";
		} else if (filter.getFilter() == FilterData.FilterType.Visited) {
			whereQuery = " WHERE visited = 1";
		}
		
		String sortQuery = "";
		// Sorting applies only when showAll is true; otherwise no ORDER BY is added and SQLite
		// decides the row order.
		if (showAll) {
			if (filter.getSort() == FilterData.SortType.Rating) {
				sortQuery = " ORDER BY rating DESC, suggest_text_1";
			} else if (filter.getSort() == FilterData.SortType.Updated) {
				sortQuery = " ORDER BY updated DESC, suggest_text_1";
			} else if (filter.getSort() == FilterData.SortType.Visited) {
				sortQuery = " ORDER BY visits DESC, suggest_text_1";
			} else if (filter.getSort() == FilterData.SortType.Geo) {
				// Sorting by distance is meaningful only after updateDistance has run for the
				// current location.
				sortQuery = " ORDER BY distance";
			}
		}
		
		String selectQuery = "SELECT " + columnsQuery + " FROM brewery"
				+ whereQuery + sortQuery;

		// The caller owns the returned cursor and must close it.
		return db.rawQuery(selectQuery, null);
	}

	/**
	 * Selects only _id, pin and visited of rows whose visited column is 1; the caller closes the
	 * cursor.
	 */
	public static Cursor getBreweryVisitedCursor(SQLiteDatabase db) {

		FilterData.getInstance();

		String[] columns = getVisitedColumns();
		String columnsQuery = "DISTINCT "
				+ Arrays.toString(columns).replaceAll("\\[|\\]", "");
		String selectQuery = "SELECT " + columnsQuery
				+ " FROM brewery WHERE visited = 1";

		return db.rawQuery(selectQuery, null);

	}

	/**
	 * Expects the cursor on a valid row that holds every column from getMapColumns, and all of
	 * getAllColumns when allColumns is true. Fields outside the chosen set keep Brewery defaults,
	 * e.g. pid 0, ratings 0 and rated 0 in map mode. allColumns is boxed, so a null value throws
	 * at the first check.
	 */
	private Brewery cursorToBrewery(Cursor cursor, Boolean allColumns) {
		Brewery brewery = new Brewery();

		brewery.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		if (allColumns) {
			brewery.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
		}
		brewery.setPin(cursor.getString(cursor
				.getColumnIndex("suggest_intent_data")));
		brewery.setName(cursor.getString(cursor
				.getColumnIndex("suggest_text_1")));
		if (allColumns) {
			brewery.setNameFn(cursor.getString(cursor.getColumnIndex("namefn")));
			brewery.setCompany(cursor.getString(cursor.getColumnIndex("firm")));
		}
		brewery.setType(cursor.getString(cursor.getColumnIndex("type")));
		if (allColumns) {
			brewery.setOpen(cursor.getString(cursor.getColumnIndex("open")));
		}
		brewery.setAddress(cursor.getString(cursor
				.getColumnIndex("suggest_text_2")));
		if (allColumns) {
			brewery.setAddressFn(cursor.getString(cursor
					.getColumnIndex("addressfn")));
		}
		if (allColumns) {
			brewery.setRegion(cursor.getString(cursor.getColumnIndex("region")));
			brewery.setState(cursor.getString(cursor.getColumnIndex("state")));
		}
		brewery.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
		brewery.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
		if (allColumns) {
			brewery.setStreet(cursor.getString(cursor.getColumnIndex("street")));
			brewery.setPhone(cursor.getString(cursor.getColumnIndex("telf")));
			brewery.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			brewery.setWww(cursor.getString(cursor.getColumnIndex("www")));
			brewery.setFb(cursor.getString(cursor.getColumnIndex("fb")));
			brewery.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
			brewery.setBrewer(cursor.getString(cursor.getColumnIndex("brewer")));
			brewery.setProduct(cursor.getString(cursor
					.getColumnIndex("product")));
		}
		brewery.setBeers(cursor.getString(cursor.getColumnIndex("beers")));
		brewery.setRating(cursor.getFloat(cursor.getColumnIndex("rating")));
		brewery.setVisits(cursor.getInt(cursor.getColumnIndex("visits")));
		if (allColumns) {
			brewery.setRatings(cursor.getInt(cursor.getColumnIndex("ratings")));
			brewery.setUpdatedMilisec(cursor.getLong(cursor
					.getColumnIndex("updated")));
			brewery.setRated(cursor.getInt(cursor.getColumnIndex("rated")));
		}
		// visited is stored as an integer and turned into a boolean by Utility.isIntToBool.
		brewery.setVisited(Utility.isIntToBool(cursor.getInt(cursor
				.getColumnIndex("visited"))));

		return brewery;
	}

	/**
	 * Passes the same allColumns flag to the query and to cursorToBrewery, so the mapper reads
	 * only columns the query selected. An empty table gives an empty list, because isAfterLast is
	 * already true after moveToFirst.
	 */
	public List<Brewery> getBreweries(boolean allColumns, boolean showAll) {

		Cursor cursor = getBreweryCursor(mDatabase, allColumns, showAll);

		List<Brewery> breweries = new ArrayList<Brewery>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			breweries.add(cursorToBrewery(cursor, allColumns));
			cursor.moveToNext();
		}
		// Kontrola uzavrani listu!!
		cursor.close();
		return breweries;

	}

	/**
	 * The reduced set used when allColumns is false; cursorToBrewery reads exactly these columns
	 * outside its allColumns branches.
	 */
	public static String[] getMapColumns() {
		return new String[] { "_id", "suggest_intent_data", "suggest_text_1",
				"type", "suggest_text_2", "lat", "lng", "beers", "rating",
				"visits", "visited" };
	}

	public static String[] getVisitedColumns() {
		return new String[] { "_id", "suggest_intent_data", "visited" };
	}

	/**
	 * Joins the pin of each visited row with a trailing "|", e.g. pins A and B give "A|B|"; with
	 * no visited rows the result is an empty string.
	 */
	public String getBreweryVisited() {

		Cursor cursor = getBreweryVisitedCursor(mDatabase);

		String visits = "";

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// getVisitedPin returns an empty string for unvisited rows, and those rows are left
			// out.
			if (!getVisitedPin(cursor).equals("")) {
				visits += getVisitedPin(cursor) + "|";
			}
			cursor.moveToNext();
		}
		// Kontrola uzavrani listu!!
		cursor.close();
		return visits;
	}

	private String getVisitedPin(Cursor cursor) {
		boolean visited = Utility.isIntToBool(cursor.getInt(cursor
				.getColumnIndex("visited")));
		if (visited) {
			return cursor.getString(cursor.getColumnIndex("suggest_intent_data"));
		} else {
			return "";
		}
	}

	/**
	 * Returns null when no row has this pin; if several rows match, the first by name
	 * (suggest_text_1) is returned.
	 */
	public Brewery getBreweryByPin(String pin) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("brewery");

		Cursor cursor = queryBuilder.query(mDatabase, getAllColumns(),
				"suggest_intent_data= ? ", new String[] { pin }, null, null,
				"suggest_text_1");

		cursor.moveToFirst();
		Brewery brewery = null;
		if (!cursor.isAfterLast()) {
			brewery = cursorToBrewery(cursor, true);
		}
		// Kontrola uzavrani listu!!
		cursor.close();
		return brewery;
	}

	/**
	 * With DEF_SYNC_UPDATE, rows are matched on the pin column; any other sync type matches them
	 * on pid. If anything throws, endTransaction runs without setTransactionSuccessful, so all
	 * deletes, updates and inserts are rolled back together.
	 */
	public void updateBreweriesData(List<Brewery> breweries, long syncType) {
		mDatabase.beginTransaction();

		try {
			// Holds the keys already stored, read as strings so that they compare with the syncKey
			// built below.
			Set<String> existingBreweries = new HashSet<String>();

			String syncColumn = "pid";
			if (syncType == Constants.DEF_SYNC_UPDATE) {
				syncColumn = "suggest_intent_data";
			}

			String selectQuery = "SELECT " + syncColumn + " FROM " + mTable;
			Cursor cursor = mDatabase.rawQuery(selectQuery, null);
			// move cursor to first row
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// An integer pid is read as text here, e.g. 42 becomes "42", which matches
				// String.valueOf(getPid()).
				existingBreweries.add(cursor.getString(0));
				cursor.moveToNext();
			}

			cursor.close();

			for (final Brewery brewery : breweries) {
				
				//check if need to be deleted from DB
				if (brewery.getDeleted()) {
					if (syncType == Constants.DEF_SYNC_UPDATE) {
						mDatabase.execSQL("DELETE FROM " + mTable + " WHERE suggest_intent_data = ?", new Object[] { brewery.getPin() });
					} else {
						mDatabase.execSQL("DELETE FROM " + mTable + " WHERE pid = " + brewery.getPid());
					}
					continue;
				}
				
				// rated and distance are not written, so an update keeps their stored values and
				// an insert leaves them at the column default.
				ContentValues values = new ContentValues();

				values.put("pid", brewery.getPid());
				values.put("suggest_intent_data", brewery.getPin());
				values.put("suggest_text_1", brewery.getName());
				values.put("namefn", brewery.getNameFn());
				values.put("firm", brewery.getCompany());
				values.put("type", brewery.getType());
				values.put("open", brewery.getOpen());
				values.put("suggest_text_2", brewery.getAddress());
				values.put("addressfn", brewery.getAddressFn());
				values.put("region", brewery.getRegion());
				values.put("state", brewery.getState());
				values.put("lat", brewery.getLatitude());
				values.put("lng", brewery.getLongitude());
				values.put("street", brewery.getStreet());
				values.put("telf", brewery.getPhone());
				values.put("email", brewery.getEmail());
				values.put("www", brewery.getWww());
				values.put("fb", brewery.getFb());
				values.put("owner", brewery.getOwner());
				values.put("brewer", brewery.getBrewer());
				values.put("beers", brewery.getBeers());
				values.put("product", brewery.getProduct());
				values.put("rating", brewery.getRating());
				values.put("ratings", brewery.getRatings());
				values.put("visits", brewery.getVisits());
				// The boolean is stored as 1 or 0, which the "visited = 1" filters rely on.
				values.put("visited", brewery.isVisited());
				values.put("updated", brewery.getUpdatedMilisec());

				// Built the same way as the keys in existingBreweries, e.g. pid 42 gives "42", so
				// the contains check finds rows that are already stored.
				String syncKey = (syncType == Constants.DEF_SYNC_UPDATE) ? brewery
						.getPin() : String.valueOf(brewery.getPid());
				
				if (existingBreweries.contains(syncKey)) {	
					if (syncType == Constants.DEF_SYNC_UPDATE) {
						mDatabase.update(mTable, values,
								"suggest_intent_data = ?", new String[] { brewery.getPin() });
					} else {
						mDatabase.update(mTable, values, "pid = ?",
								new String[] { String.valueOf(brewery.getPid()) });
					}
				} else {
					mDatabase.insert(mTable, null, values);
				}
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}

	}

	/**
	 * Loads every row, whatever the filter, and stores each rounded distance in metres, e.g.
	 * 1234.6 becomes 1235. Every row is a separate update, with no transaction.
	 */
	public void updateDistance(Location location) {
		// Columns are read by position: 0 is _id, 1 is lat, 2 is lng.
		Cursor cursor = mDatabase.rawQuery("SELECT _id, lat, lng FROM " + mTable, null);
		while (cursor.moveToNext()) {

			// distanceBetween writes the distance in metres to results[0]; the array needs at
			// least one element, and a second one receives the initial bearing.
			float[] results = new float[2];
			Location.distanceBetween(cursor.getDouble(1),
					cursor.getDouble(2), location.getLatitude(),
					location.getLongitude(), results);

			ContentValues values = new ContentValues();
			values.put("distance", Math.round(results[0]));
			mDatabase.update(mTable, values, "_id = ?",
					new String[] { cursor.getString(0) });
		}
		cursor.close();
	}

	/**
	 * Overwrites the average, the count and the user's own rating (stored as rated) on the row
	 * with this pin; nothing changes if no row has it. String.valueOf turns a null pin into the
	 * text "null".
	 */
	public void updateRating(String pin, float rating, int count, int my) {
		ContentValues values = new ContentValues();
		values.put("rating", rating);
		values.put("ratings", count);
		values.put("rated", my);

		mDatabase.update(mTable, values, "suggest_intent_data = ?",
				new String[] { String.valueOf(pin) });
	}

	/**
	 * Stores 1 or 0 on the row with this pin, which the Visited filter and getBreweryVisited then
	 * read.
	 */
	public void updateVisited(String pin, boolean visited) {
		ContentValues values = new ContentValues();
		values.put("visited", visited);

		mDatabase.update(mTable, values, "suggest_intent_data = ? ",
				new String[] { pin });
	}

	/**
	 * Matches the row by the object's _id, taken from getId.
	 */
	@Override
	public void updateSingle(Brewery brewery) {
		ContentValues values = toContentValues(brewery);
		String[] whereArgs = { String.valueOf(brewery.getId()) };
		mDatabase.update(mTable, values, "_id = ? ", whereArgs);
	}

	@Override
	protected ContentValues toContentValues(Brewery object) {
		ContentValues values = new ContentValues();
		
		return values;
	}

}
