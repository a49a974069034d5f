/*
 * Stores one row of navigation menu labels per language code in the MenuHeader table of the shared
 * hotel3dsdb database and reads them back. A caller constructs it, calls open() to fill mDb, and
 * every later method works through that handle. createEntryFirst empties the table by dropping and
 * recreating it before inserting, while createEntry only appends. getByHotelidLang selects rows by
 * the language held in HotelService.usrlang, and the date queries report stored modifiedat values.
 */
package gr.garrinia.telesilla.DataManipulators;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gr.garrinia.telesilla.HotelService;

public class MenuHeaderDataManipulator {
	
	private static final String DATABASE_TABLE = "MenuHeader";

	/**
	 * Each constant's value is the real column name, so CONTACTSUS maps to the column contactus
	 * and ACCOMODATION to accommodation.
	 */
	public static final String MODIFIEDAT = "modifiedat";
	public static final String LANGUAGECODE = "languagecode";
	public static final String HOME = "home";
	public static final String HOTELINFORMATION = "hotelinformation";
	public static final String FINDUS = "findus";
	public static final String CONTACTSUS = "contactus";
	public static final String PHOTOGALLERY = "photogallery";
	public static final String POINTSOFINTEREST = "pointsofinterest";
	public static final String SPECIALOFFERS = "specialoffers";
	public static final String ACCOMODATION = "accommodation";
	public static final String SOCIALNETWORKS = "socialnetworks";
	public static final String BOOKING = "booking";
	public static final String ACTIVITIES = "activities";
	public static final String SERVICESAMENITIES = "servicesamenities";
	public static final String MESSAGES = "messages";
	public static final String FACILITIES = "facilities";
	public static final String WEATHER = "weather";
	public static final String RESERVATIONREQUESTFORM = "reservationrequestform";
	public static final String HOTELSELECTION = "hotelselection";

	private DatabaseHelper mDbHelper;
	/**
	 * Stays null until open() runs, so every query or insert before open() has no database to use.
	 */
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * Both lifecycle callbacks are empty, so opening this helper never creates or migrates a
	 * table; the table has to exist already, or be rebuilt by createEntryFirst.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		// Delegate constructor with dbname and db DATABASE_VERSION
		DatabaseHelper(Context context) {
			super(context, "hotel3dsdb", null,
					DBAdapter.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public MenuHeaderDataManipulator(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public MenuHeaderDataManipulator open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// Returns the shared writable handle that all other methods in this class use.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the database
	 */
	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Counts matching entries in sqlite_master; COUNT(*) always yields one row, so a count of 1
	 * means the table exists. A null name, a null database or a closed database short-circuits to
	 * false without querying.
	 */
	boolean isTableExists(SQLiteDatabase db, String tableName) {
		boolean isExist = false;
		if (tableName == null || db == null || !db.isOpen()) {
			return false;
		}
		Cursor cursor = db
				.rawQuery(
						"SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
						new String[] { "table", tableName });
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			cursor.close();
			if (count > 0) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * Drop and recreate the table if it exists, then create a new entry
	 * using the menu header labels provided. If the entry is successfully
	 * created return the new rowId for that entry, otherwise return a -1 to
	 * indicate failure.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long createEntryFirst(
			String modifiedAt,
			String languageCode, 
			String home,
			String hotelInformation, 
			String findUs,
			String contactsUs,
			String photoGallery,
			String pointsOfInterest, 
			String specialOffers,
			String accommodation,
			String socialNetworks,
			String bookingOnline,
			String activities,
			String servicesAmenities,
			String messages,
			String facilities,
			String weather,
			String reservationRequestForm,
			String hotelSelection) {
		
		// Runs only when the table already exists: dropping and recreating it discards every
		// earlier row, so the insert below becomes the only row. If the table is missing, nothing
		// is created here and insert returns -1.
		if (isTableExists(mDb, DATABASE_TABLE)) {
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// The id column is autoincrement, so ids keep growing within the new table; the other
			// 19 columns are all TEXT and match the values put below.
			mDb.execSQL("CREATE TABLE IF NOT EXISTS "
					+ DATABASE_TABLE
					+ " (id INTEGER PRIMARY KEY autoincrement, "
					+ MODIFIEDAT + " TEXT, "
					+ LANGUAGECODE + " TEXT, "
					+ HOME + " TEXT, "
					+ HOTELINFORMATION + " TEXT, "
					+ FINDUS + " TEXT, "
					+ CONTACTSUS + " TEXT, "
					+ PHOTOGALLERY + " TEXT, "
					+ POINTSOFINTEREST + " TEXT, "
					+ SPECIALOFFERS + " TEXT, "
					+ ACCOMODATION + " TEXT, "
					+ SOCIALNETWORKS + " TEXT, "
					+ BOOKING + " TEXT, "
					+ ACTIVITIES + " TEXT, "
					+ SERVICESAMENITIES + " TEXT, "
					+ MESSAGES + " TEXT, "
					+ FACILITIES + " TEXT, "
					+ WEATHER + " TEXT, "
					+ RESERVATIONREQUESTFORM + " TEXT, "
					+ HOTELSELECTION + " TEXT);");
		}

		// ContentValues binds by column name, so the order of these puts does not need to match
		// the CREATE statement.
		ContentValues initialValues = new ContentValues();
		initialValues.put(MODIFIEDAT, modifiedAt);
		initialValues.put(LANGUAGECODE, languageCode);
		initialValues.put(HOME, home);
		initialValues.put(HOTELINFORMATION, hotelInformation);
		initialValues.put(FINDUS, findUs);
		initialValues.put(CONTACTSUS, contactsUs);
		initialValues.put(PHOTOGALLERY, photoGallery);
		initialValues.put(POINTSOFINTEREST, pointsOfInterest);
		initialValues.put(SPECIALOFFERS, specialOffers);
		initialValues.put(ACCOMODATION, accommodation);
		initialValues.put(SOCIALNETWORKS, socialNetworks);
		// The bookingOnline argument is stored in the booking column.
		initialValues.put(BOOKING, bookingOnline);
		initialValues.put(ACTIVITIES, activities);
		initialValues.put(SERVICESAMENITIES, servicesAmenities);
		initialValues.put(MESSAGES, messages);
		initialValues.put(FACILITIES, facilities);
		initialValues.put(WEATHER, weather);
		initialValues.put(RESERVATIONREQUESTFORM, reservationRequestForm);
		initialValues.put(HOTELSELECTION, hotelSelection);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Same column mapping as createEntryFirst but with no drop, so each call adds another row next
	 * to the existing ones.
	 */
	public long createEntry(
			String modifiedAt,
			String languageCode, 
			String home,
			String hotelInformation, 
			String findUs,
			String contactsUs,
			String photoGallery,
			String pointsOfInterest, 
			String specialOffers,
			String accommodation,
			String socialNetworks,
			String bookingOnline,
			String activities,
			String servicesAmenities,
			String messages,
			String facilities,
			String weather,
			String reservationRequestForm,
			String hotelSelection) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(MODIFIEDAT, modifiedAt);
		initialValues.put(LANGUAGECODE, languageCode);
		initialValues.put(HOME, home);
		initialValues.put(HOTELINFORMATION, hotelInformation);
		initialValues.put(FINDUS, findUs);
		initialValues.put(CONTACTSUS, contactsUs);
		initialValues.put(PHOTOGALLERY, photoGallery);
		initialValues.put(POINTSOFINTEREST, pointsOfInterest);
		initialValues.put(SPECIALOFFERS, specialOffers);
		initialValues.put(ACCOMODATION, accommodation);
		initialValues.put(SOCIALNETWORKS, socialNetworks);
		initialValues.put(BOOKING, bookingOnline);
		initialValues.put(ACTIVITIES, activities);
		initialValues.put(SERVICESAMENITIES, servicesAmenities);
		initialValues.put(MESSAGES, messages);
		initialValues.put(FACILITIES, facilities);
		initialValues.put(WEATHER, weather);
		initialValues.put(RESERVATIONREQUESTFORM, reservationRequestForm);
		initialValues.put(HOTELSELECTION, hotelSelection);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public Cursor getEntryDate() throws SQLException {
		// Distinct modifiedat values sorted descending and limited to "1" give the single greatest
		// timestamp. Because the column is TEXT, the order is by string: "9" sorts above "10".
		Cursor mCursor =
		
		mDb.query(true, DATABASE_TABLE, new String[] {
		MODIFIEDAT }, null,
		null, null, null, MODIFIEDAT + " DESC", "1");
		if (mCursor != null) {
		// On an empty table moveToFirst finds no row, so callers must check the cursor before
		// reading column 0.
		mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns every distinct modifiedat value with no ordering or limit; only that one column is
	 * selected.
	 */
	public Cursor getEntryIdDate() throws SQLException {
		Cursor mCursor =
		
		mDb.query(true, DATABASE_TABLE, new String[] {
		MODIFIEDAT }, null,
		null, null, null, null, null);
		if (mCursor != null) {
		mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Filters only on languagecode, matching the value of HotelService.usrlang, which must be set
	 * before this call. Column indexes follow the array: 0 is modifiedat, 1 languagecode, 2 home,
	 * up to 18 for hotelselection. Since id is not selected, distinct collapses rows whose labels
	 * are all identical.
	 */
	public Cursor getByHotelidLang() {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] {
				MODIFIEDAT, LANGUAGECODE, HOME, HOTELINFORMATION, FINDUS, CONTACTSUS, PHOTOGALLERY,
				POINTSOFINTEREST, SPECIALOFFERS, ACCOMODATION,	SOCIALNETWORKS,	BOOKING, ACTIVITIES, SERVICESAMENITIES,
				MESSAGES, FACILITIES, WEATHER, RESERVATIONREQUESTFORM, HOTELSELECTION },
				LANGUAGECODE + "=?",
				new String[] { String.valueOf(HotelService.usrlang) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Removes all rows but keeps the table, unlike createEntryFirst, which drops and recreates it.
	 */
	public void deleteAll() {

		mDb.delete(DATABASE_TABLE, null, null);
	}

}
