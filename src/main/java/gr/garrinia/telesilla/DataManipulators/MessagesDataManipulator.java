package gr.garrinia.telesilla.DataManipulators;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes the Messages table. Rows are addressed by onlineid, so deleteEntry and
 * updateEntry act on every row sharing that onlineid.
 */
public class MessagesDataManipulator {

	// Database fields
	private static final String DATABASE_TABLE = "Messages";
	public static final String ROW_ID = "id";
	public static final String MODIFIEDAT = "modifiedat";
	public static final String STATE = "state";
	public static final String ONLINEID = "onlineid";
	public static final String NAME = "name";
	public static final String MESSAGE = "message";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * Opens the shared "hotel3dsdb" file at DBAdapter.DATABASE_VERSION. The empty onCreate and
	 * onUpgrade never create or migrate Messages.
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
	public MessagesDataManipulator(Context ctx) {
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
	public MessagesDataManipulator open() throws SQLException {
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
	 * Create a new entry using the values provided. If the entry is
	 * successfully created return the new rowId for that entry, otherwise
	 * return a -1 to indicate failure.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long createEntry(String modifiedat, String state, String onlineid,
			String name, String message) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(MODIFIEDAT, modifiedat);
		initialValues.put(STATE, state);
		initialValues.put(ONLINEID, onlineid);
		initialValues.put(NAME, name);
		initialValues.put(MESSAGE, message);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * A null name, or a null or closed database, answers false. Otherwise it counts sqlite_master
	 * tables with this exact name.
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
	 * Delete the entry with the given onlineid
	 * 
	 * @param onlineid
	 *            online id of entry to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteEntry(String onlineid) {

		// onlineid is bound as a parameter and compared as text. Returns true when at least one
		// row was removed.
		return mDb.delete(DATABASE_TABLE, ONLINEID + "=?",
				new String[] { onlineid }) > 0;
	}

	/**
	 * Return a Cursor over the list of all entries in the table
	 * 
	 * @return Cursor over all entries
	 */
	public Cursor getAllEntries() {

		return mDb.query(DATABASE_TABLE, new String[] { ROW_ID, MODIFIEDAT,
				STATE, ONLINEID, NAME, MESSAGE }, null, null, null, null, null);
	}

	public ArrayList<HashMap<String, String>> selectAll() {

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Newest first, by text ordering of modifiedat, so "9" sorts above "10" unless stamps have
		// a fixed width. state and id are not read.
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { MODIFIEDAT,
				ONLINEID, NAME, MESSAGE }, null, null, null, null, MODIFIEDAT
				+ " DESC");
		if (cursor.moveToFirst()) {
			do {
				String mod = new String();
				String oid = new String();
				String name = new String();
				String message = new String();

				mod = cursor.getString(0);
				oid = cursor.getString(1);
				name = cursor.getString(2);
				message = cursor.getString(3);

				// Readers must use the keys "mod", "oid", "nam" and "msg" exactly as written.
				HashMap<String, String> hMap = new HashMap<String, String>();
				hMap.put("mod", mod);
				hMap.put("oid", oid);
				hMap.put("nam", name);
				hMap.put("msg", message);

				list.add(hMap);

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
				STATE, ONLINEID, NAME, MESSAGE }, ROW_ID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			// The cursor is moved to the first row. An unmatched id leaves it empty. The caller
			// closes it.
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor getEntryDate() throws SQLException {
		// Returns the single highest modifiedat. With no messages the cursor has no row.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { MODIFIEDAT }, null,
				null, null, null, MODIFIEDAT + " DESC", "1");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getEntryIdDate() throws SQLException {
		// Returns every distinct (modifiedat, onlineid) pair in no set order, with the cursor on
		// the first.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE,
				new String[] { MODIFIEDAT, ONLINEID }, null, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Update the entry with the given onlineid using the values provided.
	 * 
	 * @param onlineid
	 *            online id of the entry to update
	 * 
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateEntry(String modifiedat, String state,
			String onlineid, String name, String message) {
		ContentValues args = new ContentValues();
		args.put(MODIFIEDAT, modifiedat);
		args.put(STATE, state);
		args.put(ONLINEID, onlineid);
		args.put(NAME, name);
		args.put(MESSAGE, message);

		// onlineid is both the match key and a written value, so it is rewritten unchanged.
		// Returns true when any row matched.
		return mDb.update(DATABASE_TABLE, args, ONLINEID + "=?",
				new String[] { onlineid }) > 0;
	}

	public void deleteAll() {

		mDb.delete(DATABASE_TABLE, null, null);
	}

}
