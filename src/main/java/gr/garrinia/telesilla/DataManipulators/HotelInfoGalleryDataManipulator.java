package gr.garrinia.telesilla.DataManipulators;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gr.garrinia.telesilla.HotelService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the HotelInfoGallery table in the shared "hotel3dsdb" database. open() must be
 * called before any other method, since every query goes through mDb.
 */
public class HotelInfoGalleryDataManipulator {

	// Database fields
	private static final String DATABASE_TABLE = "HotelInfoGallery";
	public static final String ROW_ID = "id";
	public static final String HOTELID = "hotelid";
	public static final String HOTELIMAGE = "hotelimage";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * Opens "hotel3dsdb" at DBAdapter.DATABASE_VERSION, the same name and version the other
	 * manipulators use, so they all work on one database file. onCreate and onUpgrade are empty,
	 * so this helper never creates or migrates a table itself.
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
	public HotelInfoGalleryDataManipulator(Context ctx) {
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
	public HotelInfoGalleryDataManipulator open() throws SQLException {
		// Each call builds a new helper, and close() only closes the most recent one.
		mDbHelper = new DatabaseHelper(mCtx);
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
	 * Drop and recreate the table if it exists, then create a new entry
	 * using the values provided. If the entry is successfully created return
	 * the new rowId for that entry, otherwise return a -1 to indicate failure.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long createEntryFirst(String hotelid, String hotelimage) {

		// Only an existing table is dropped and rebuilt. That wipes every earlier row and restarts
		// the autoincrement ids at 1. When the table is absent, nothing here creates it, and
		// insert returns -1.
		if (isTableExists(mDb, DATABASE_TABLE)) {
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			mDb.execSQL("CREATE TABLE IF NOT EXISTS "
					+ DATABASE_TABLE
					+ " (id INTEGER PRIMARY KEY autoincrement, "
					+ HOTELID
					+ " TEXT, "
					+ HOTELIMAGE
					+ " TEXT);");
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(HOTELID, hotelid);
		initialValues.put(HOTELIMAGE, hotelimage);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public long createEntry(String hotelid, String hotelimage) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(HOTELID, hotelid);
		initialValues.put(HOTELIMAGE, hotelimage);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Counts sqlite_master entries of type "table" with exactly this name. A null name, or a null
	 * or closed database, answers false without running a query.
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
	 * Delete the entry with the given rowId
	 * 
	 * @param rowId
	 *            id of entry to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteEntry(long rowId) {

		// rowId is a long, so it can be spliced into the clause without quoting.
		return mDb.delete(DATABASE_TABLE, ROW_ID + "=" + rowId, null) > 0;
	}

	public boolean deleteEntryByHotelId(String hotelid) {

		// The hotel id is bound as a parameter, and every row with that id is removed.
		return mDb.delete(DATABASE_TABLE, HOTELID + "=?",
				new String[] { hotelid }) > 0;
	}

	/**
	 * Return a Cursor over the list of all entries in the table
	 * 
	 * @return Cursor over all entries
	 */
	public Cursor getAllEntries() {

		return mDb.query(DATABASE_TABLE, new String[] { ROW_ID, HOTELID,
				HOTELIMAGE }, null, null, null, null, null);
	}

	public List<String[]> selectAll() {
		List<String[]> list = new ArrayList<String[]>();
		// Reads the "id" column that createEntryFirst builds. Each row becomes {id, hotelid,
		// hotelimage}. An empty table gives an empty list, and NULL columns come back as null
		// entries rather than "".
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { "id", HOTELID,
				HOTELIMAGE }, null, null, null, null, null);
		int x = 0;
		if (cursor.moveToFirst()) {
			do {
				String b1[] = new String[] { "", "", "" };
				b1[0] = cursor.getString(0);
				b1[1] = cursor.getString(1);
				b1[2] = cursor.getString(2);
				list.add(b1);
				x++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public List<String[]> getByHotelid() {
		List<String[]> list = new ArrayList<String[]>();

		// Distinct, so an image stored twice for the current HotelService.usrhotelid appears only
		// once. The id is bound as a string and compared with the TEXT column.
		Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[] {
				HOTELIMAGE }, HOTELID + "=?",
				new String[] { String.valueOf(HotelService.usrhotelid) },
				null, null, null, null);
		int x = 0;
		if (cursor.moveToFirst()) {
			do {
				String b1[] = new String[] { "" };
				b1[0] = cursor.getString(0);
				list.add(b1);
				x++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Return a Cursor positioned at the defined entry
	 * 
	 * @param rowId
	 *            id of entry to retrieve
	 * @return Cursor positioned to matching entry, if found
	 * @throws SQLException
	 *             if entry could not be found/retrieved
	 */
	public Cursor getEntry(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { ROW_ID, HOTELID,
				HOTELIMAGE }, ROW_ID + "=" + rowId, null, null, null, null,
				null);
		// The cursor is moved to the first row. With no match, moveToFirst fails and the cursor is
		// empty. The caller closes it.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the entry specified by rowId with the values provided.
	 * 
	 * @param rowId
	 *            id of the entry to update
	 * 
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateEntry(long rowId, String hotelid,
			String hotelimage) {
		ContentValues args = new ContentValues();
		args.put(HOTELID, hotelid);
		args.put(HOTELIMAGE, hotelimage);

		// Returns true when at least one row changed.
		return mDb.update(DATABASE_TABLE, args, ROW_ID + "=" + rowId, null) > 0;
	}

	public void deleteAll() {

		mDb.delete(DATABASE_TABLE, null, null);
	}

}
