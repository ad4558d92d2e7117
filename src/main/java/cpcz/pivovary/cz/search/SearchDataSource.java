package cpcz.pivovary.cz.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cpcz.pivovary.cz.data.DatabaseHelper;

/**
 * Search suggestions from the brewery table.
 */
public class SearchDataSource
{
    /**
     * Rows whose accent-free name or address contains the query (already made accent-free by
     * StringHelper.prepareForSearch), ordered by name.
     */
    public static Cursor getWordMatches(SQLiteDatabase db, String query, String[] columns)
    {
        String like = "%" + query + "%";
        return db.query(DatabaseHelper.TABLE_DATA, columns,
                DatabaseHelper.TC_NAMEFN + " LIKE ? OR " + DatabaseHelper.TC_ADDRESSFN + " LIKE ?",
                new String[] { like, like }, null, null, DatabaseHelper.TC_NAME);
    }
}
