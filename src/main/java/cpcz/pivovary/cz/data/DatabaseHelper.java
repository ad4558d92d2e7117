package cpcz.pivovary.cz.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import cpcz.pivovary.cz.AppController;
import cpcz.pivovary.cz.Constants;

/**
 * Opens the single-table database "cpcz" and upgrades it in place. Bumping the version runs
 * onUpgrade, or onDowngrade if the version is lowered.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String TAG 				= "DatabaseHelper";

	private  final static String DATABASE_NAME 	= "cpcz";		//Name der Datenbank

	/** Datenbank version */
	private final static	Integer     version = 28;

	public static final String TABLE_DATA		= "brewery";			//Datenbank-Tabelle für Index
	/**
	 * Keep "_id". Android's CursorAdapter needs a column of exactly this name.
	 */
	public static final String TC_ID			= "_id";				//ID der Zeile
	public static final String TC_PID   		= "pid";				//ID Hospoda
	/**
	 * This value and TC_NAME and TC_ADDRESS match the SearchManager suggestion column names.
	 * Renaming them changes the stored schema and breaks queries that rely on that match.
	 */
	public static final String TC_PIN			= "suggest_intent_data";		//PIN der Hospoda
	public static final String TC_NAME 			= "suggest_text_1";		//Namen der Hospoda
	public static final String TC_NAMEFN 		= "namefn";				//Namen der Hospoda für sortierung
	public static final String TC_COMPANY		= "firm";				//Firma der Hospoda
	public static final String TC_TYPE	 		= "type";				//Typ Hospoda
	public static final String TC_OPEN	 		= "open";				//Znamy otviraci doba
	public static final String TC_ADDRESS		= "suggest_text_2";		//Adresse der Hospoda
	public static final String TC_ADDRESSFN		= "addressfn";			//Adresse der Hospoda für sortierung
	public static final String TC_REGION		= "region";				//Region
	public static final String TC_STATE			= "state";				//Stat
	public static final String TC_LAT			= "lat";				//Breite
	public static final String TC_LNG			= "lng";				//Länge
	public static final String TC_STREET		= "street";				//Strasse
	public static final String TC_PHONE			= "telf";				//Telefone
	public static final String TC_EMAIL			= "email";				//Email
	public static final String TC_WWW			= "www";				//WWW
	public static final String TC_FB			= "fb";					//FaceBook
	public static final String TC_OWNER			= "owner";				//Owner
	public static final String TC_BREWER		= "brewer";				//Brewer
	public static final String TC_BEERS			= "beers";				//Beers
	public static final String TC_PRODUCT		= "product";			//Product
	public static final String TC_RATING		= "rating";				//Rating vážený prumer Hospoda
	public static final String TC_RATINGS		= "ratings";			//Rating Anzahl
	public static final String TC_RATED			= "rated";				//Rating udeleno(1)
	public static final String TC_VISITED		= "visited";			//Rating Besuch(1)
	public static final String TC_VISITS		= "visits";				//Rating Besuch Anzahl
	public static final String TC_DISTANCE		= "distance";			//Entfernung

	public static final String TC_UPDATED		= "updated";			//Zeit der letztes Update

	// Synch DB Columns
	public static final String TC_IDD 			= "idd";
	public static final String TC_NAME_SYNC 	= "name";
	public static final String TC_PIN_SYNC 		= "pin";
	public static final String TC_USER 			= "user";
	public static final String TC_COMMENT 		= "comment";
	public static final String TC_DELETED 		= "deleted";
	public static final String TC_DATE 			= "date";


	public static final String TC_PHOTOS 	= "photos";
	public static final String TC_EPM 		= "epm";
	public static final String TC_YEAR 		= "year";

	public static final String TC_OBJ 		= "obj";
	public static final String TC_IBU 		= "ibu";
	public static final String TC_EBC 		= "ebc";
	public static final String TC_STYLE1	= "style1";
	public static final String TC_STYLE2 	= "style2";
	public static final String TC_NEWS	 	= "news";
	public static final String TC_ADDRESS_SYNC 	= "address";

	public static final String TC_PHOTO_NAME 	= "fname";
	public static final String TC_PHOTO_FILE 	= "ffile";
	public static final String TC_PHOTO_DATE 	= "fdate";

	private Context context;

	private static final String DROP_TABLE_DATA	= "DROP TABLE IF EXISTS " + TABLE_DATA;

	/** Create table statments */
	private static final String CREATE_TABLE_DATA = "CREATE TABLE "+ TABLE_DATA
			+" ("+ TC_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"	//Key
			+	 TC_PID +" INTEGER UNIQUE,"						//ID Hospoda
			+	 TC_PIN +" TEXT UNIQUE,"							//PIN Hospoda
			+	 TC_NAME +" TEXT,"									//Name
			+	 TC_NAMEFN +" TEXT,"								//Name fn
			+	 TC_COMPANY +" TEXT,"								//Firma
			+	 TC_TYPE +" TEXT,"									//Typ
			+	 TC_OPEN +" TEXT,"									//Otviraciu doba

			+	 TC_ADDRESS +" TEXT,"										//Address
			+	 TC_ADDRESSFN +" TEXT,"										//Address fn
			+	 TC_REGION +" TEXT,"										//Region
			+	 TC_STATE +" TEXT,"											//State
			+	 TC_LAT +" FLOAT,"											//Breite
			+	 TC_LNG +" FLOAT,"											//Länge
			+	 TC_STREET +" TEXT,"											//Strasse

			+	 TC_PHONE +" TEXT,"											//Telefone
			+	 TC_EMAIL +" TEXT,"											//Email
			+	 TC_WWW +" TEXT,"												//WWW
			+	 TC_FB +" TEXT,"												//FaceBook
			+	 TC_OWNER +" TEXT,"											//Owner
			+	 TC_BREWER +" TEXT,"											//Brewer
			+	 TC_BEERS +" TEXT, "											//Beers
			+	 TC_PRODUCT +" TEXT,"											//Product

			+	 TC_RATING +" FLOAT,"											//Rating vážený prumer Hospoda
			+	 TC_RATINGS + " INTEGER," 										//Rating Anzahl
			+	 TC_RATED + " INTEGER," 											//Rating udeleno
			+	 TC_VISITED + " BOOLEAN," 							//Rating Besuch
			+	 TC_VISITS + " INTEGER,"											//Rating - Besuch Anzahl
			+	 TC_DISTANCE + " INTEGER,"
			+	 TC_UPDATED + " LONG"											//updated
			+");";

	/**
	 * The context is kept so onUpgrade and onDowngrade can reach the default shared preferences.
	 */
	public DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, version);

		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The drop does nothing on a fresh database. It keeps onCreate safe when onDowngrade calls
		// it on an existing file.
		db.execSQL(DROP_TABLE_DATA);
		db.execSQL(CREATE_TABLE_DATA);

		// This is set on every creation, including the one triggered by onDowngrade.
		AppController.isDatabaseRecreated = true;
	}

	/**
	 * Lowering the version wipes all local data. Every default preference is cleared, including
	 * "cpcz.sync_last". The table is then rebuilt empty.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// reset all properties
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();

		db.execSQL(DROP_TABLE_DATA);
		onCreate(db);
	}

	/**
	 * This only adds columns that older schemas lack and never drops data. Upgrading from version
	 * 24 or later changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		Cursor c = null;

		// Any exception stops the remaining ALTERs. Because it is swallowed, the helper still
		// stores the new version, so skipped steps are never retried.
		try {
			// LIMIT 0 returns no rows, only the column set. Each ALTER below first checks whether
			// its column already exists, because adding a duplicate column throws.
			c = db.rawQuery(
					"SELECT * FROM " + TABLE_DATA + " LIMIT 0", null);

			if (oldV < 21) {
				if (c.getColumnIndex(TC_OPEN) == -1)
					db.execSQL("ALTER TABLE " + TABLE_DATA + " ADD COLUMN " + TC_OPEN + " TEXT DEFAULT null");

				if (c.getColumnIndex(TC_STREET) == -1)
					db.execSQL("ALTER TABLE " + TABLE_DATA + " ADD COLUMN " + TC_STREET + " TEXT DEFAULT null");
			}

			// SQLite cannot add a UNIQUE column through ALTER TABLE. On a database upgraded here,
			// pid is therefore not unique, unlike a table built by CREATE_TABLE_DATA.
			if (oldV < 24) {
				if (c.getColumnIndex(TC_PID) == -1)
					db.execSQL("ALTER TABLE " + TABLE_DATA + " ADD COLUMN " + TC_PID + " INTEGER DEFAULT 0");

				if (c.getColumnIndex(TC_RATED) == -1)
					db.execSQL("ALTER TABLE " + TABLE_DATA + " ADD COLUMN " + TC_RATED + " INTEGER DEFAULT 0");

				if (c.getColumnIndex(TC_VISITED) == -1)
					db.execSQL("ALTER TABLE " + TABLE_DATA + " ADD COLUMN " + TC_VISITED + " BOOLEAN DEFAULT 0");

				// This sets pid to 0 on every row, including databases where the column already
				// existed.
				db.execSQL("UPDATE " + TABLE_DATA + " SET " + TC_PID + " = '0'");

			}
		} catch (Exception e) {
			// upgrade errors are ignored
		} finally {
			// c stays null if rawQuery threw, for example when the table is missing.
			if (c != null)
				c.close();
		}

		// This runs outside the try, so it applies even when the column migration above failed.
		if (oldV < 24) {
			// set last sinchronize update, so synch will execute fresh
			PreferenceManager
					.getDefaultSharedPreferences(context)
					.edit()
					.putLong("cpcz.sync_last", Constants.DEF_SYNC_UPDATE)
					.apply();
		}
	}


}
