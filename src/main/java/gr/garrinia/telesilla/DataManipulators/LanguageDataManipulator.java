package gr.garrinia.telesilla.DataManipulators;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Language table: one row per language code, with a modification stamp and an
 * image link. Call open() before any other method.
 */
public class LanguageDataManipulator {

	// Database fields
	private static final String DATABASE_TABLE = "Language";
	public static final String ROW_ID = "id";
	public static final String MODIFIEDAT = "modifiedAt";
	public static final String LANGUAGECODE = "language_code";
	public static final String IMAGELINK = "image_link";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * Opens the same "hotel3dsdb" file and version as the other manipulators. The empty onCreate
	 * and onUpgrade mean this helper never builds or migrates the table.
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
	public LanguageDataManipulator(Context ctx) {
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
	public LanguageDataManipulator open() throws SQLException {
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
	public long createEntryFirst(String modifiedAt, String language_code,
			String image_link) {

		// Only an existing table is dropped and rebuilt, which clears all earlier languages and
		// restarts ids at 1. A missing table is not created here, so insert returns -1.
		if (isTableExists(mDb, DATABASE_TABLE)) {
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			mDb.execSQL("CREATE TABLE IF NOT EXISTS "
					+ DATABASE_TABLE
					+ " (id INTEGER PRIMARY KEY autoincrement, "
					+ MODIFIEDAT
					+ " TEXT, "
					+ LANGUAGECODE
					+ " TEXT, "
					+ IMAGELINK
					+ " TEXT);");
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(MODIFIEDAT, modifiedAt);
		initialValues.put(LANGUAGECODE, language_code);
		initialValues.put(IMAGELINK, image_link);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public long createEntry(String modifiedAt, String language_code,
			String image_link) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(MODIFIEDAT, modifiedAt);
		initialValues.put(LANGUAGECODE, language_code);
		initialValues.put(IMAGELINK, image_link);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * A null name, or a null or closed database, gives false. Otherwise this counts matching table
	 * entries in sqlite_master.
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

		return mDb.delete(DATABASE_TABLE, ROW_ID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Empties the table but keeps its schema, unlike createEntryFirst, which drops and rebuilds
	 * it.
	 */
	public int deleteTableContents() {

		return mDb.delete(DATABASE_TABLE, null, null);
	}

	/**
	 * Return a Cursor over the list of all entries in the table
	 * 
	 * @return Cursor over all entries
	 */
	public Cursor getAllEntries() {

		return mDb.query(DATABASE_TABLE, new String[] { ROW_ID, MODIFIEDAT,
				LANGUAGECODE, IMAGELINK }, null, null, null, null, null);
	}

	public List<String[]> selectAll() {
		List<String[]> list = new ArrayList<String[]>();
		// Each row becomes {id, modifiedAt, language_code, image_link}, in table order. An empty
		// table yields an empty list, and NULL values stay null.
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { "id",
				MODIFIEDAT, LANGUAGECODE, IMAGELINK }, null, null, null, null,
				null);
		int x = 0;
		if (cursor.moveToFirst()) {
			do {
				String b1[] = new String[] { "", "", "", "" };
				b1[0] = cursor.getString(0);
				b1[1] = cursor.getString(1);
				b1[2] = cursor.getString(2);
				b1[3] = cursor.getString(3);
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

		mDb.query(true, DATABASE_TABLE, new String[] { ROW_ID, MODIFIEDAT,
				LANGUAGECODE, IMAGELINK }, ROW_ID + "=" + rowId, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor getEntryDate() throws SQLException {
		// Takes the single highest stamp by text ordering. Stamps compare as strings, so "9" sorts
		// above "10"; they only order correctly when written at a fixed width. With an empty table
		// the cursor has no row.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { MODIFIEDAT }, null,
				null, null, null, MODIFIEDAT + " DESC", "1");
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
	public boolean updateEntry(long rowId, String modifiedAt,
			String language_code, String image_link) {
		ContentValues args = new ContentValues();
		args.put(ROW_ID, rowId);
		args.put(MODIFIEDAT, modifiedAt);
		args.put(LANGUAGECODE, language_code);
		args.put(IMAGELINK, image_link);

		// Returns true when at least one row matched rowId.
		return mDb.update(DATABASE_TABLE, args, ROW_ID + "=" + rowId, null) > 0;
	}

	public ArrayList<String> fetchLanguageCodes() {
		ArrayList<String> list = new ArrayList<String>();

		// One code per row. Duplicates are kept, and without ORDER BY the order is whatever SQLite
		// returns. An empty table gives an empty list.
		Cursor cursor = mDb.query(DATABASE_TABLE,
				new String[] { LANGUAGECODE }, null, null, null, null,
				null);

		int x = 0;

		if (cursor.moveToFirst()) {
			do {
				String b1 = new String();
				b1 = cursor.getString(0);
				list.add(b1);
				x++;
			} while (cursor.moveToNext());

		}

		cursor.close();

		return list;

	}

	public void deleteAll() {

		mDb.delete(DATABASE_TABLE, null, null);
	}

}
