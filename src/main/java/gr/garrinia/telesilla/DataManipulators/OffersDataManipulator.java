/*
 * Reads and writes the Offers table of the SQLite database file hotel3dsdb, where each offer row
 * holds a title, hotel description, extra-info link and flag, priority, state, modification stamp
 * and an online id. Call open() first: it builds the helper and stores the writable database in
 * mDb, which every other method uses, and close() releases it. Rows are found by the online id for
 * deletes, by online id plus language code for updates, and by the local id for single lookups.
 * selectAll and selectOffersName return only rows whose language and hotel match the current
 * values in HotelService.usrlang and HotelService.usrhotelid.
 */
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

public class OffersDataManipulator {

    /**
     * Column names of the Offers table, public so callers can read returned cursors by name rather
     * than by position.
     */
    public static final String TITLE = "title";
    public static final String ROW_ID = "id";
    public static final String PRIORITY = "priority";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String STATE = "state";
    public static final String ONLINEID = "onlineid";
    public static final String HOTELID = "hotelid";
    public static final String LANGUAGECODE = "languagecode";
    public static final String HOTELDESCRIPTION = "hoteldescription";
    public static final String EXTRAINFOLINK = "extrainfolink";
    public static final String ENABLEEXTRAINFO = "enableextrainfo";

    private static final String DATABASE_TABLE = "Offers";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public OffersDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Each call creates a fresh helper and database handle, overwriting the previous ones. Until
     * this has run, mDb is null, so every query method throws NullPointerException.
     */
    public OffersDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database handle obtained in open(). Called before open(), this
     * throws NullPointerException because mDbHelper is still null.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Every value is stored as a string, priority included. The result is the new row id, or -1
     * when SQLiteDatabase.insert fails.
     */
    public long createEntry(String modifiedat, String state, String onlineid, String hotelid, String languagecode, String hoteldescription, String priority, String extrainfolink, String enableextrainfo, String title) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(HOTELDESCRIPTION, hoteldescription);
        initialValues.put(PRIORITY, priority);
        initialValues.put(EXTRAINFOLINK, extrainfolink);
        initialValues.put(ENABLEEXTRAINFO, enableextrainfo);
        initialValues.put(TITLE, title);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    //Check if table exists
    boolean isTableExists(SQLiteDatabase db, String tableName)
    {
        // Looks up sqlite_master for an entry of type 'table' with the given name and reports
        // whether the count is above zero. A null name, a null database or a closed database gives
        // false without running any query.
        boolean isExist = false;
        if (tableName == null || db == null || !db.isOpen()) return false;

        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[] {"table", tableName });

        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            cursor.close();

            isExist = (count > 0);
        }
        return isExist;
    }

    /**
     * Deletes every row carrying this online id, whatever its language, and returns true when at
     * least one row was removed.
     */
    public boolean deleteEntry(String onlineid) {
        // a null id never matches any row
        if (onlineid == null) {
            return false;
        }
        return mDb.delete(DATABASE_TABLE, ONLINEID + "=?", new String[]{onlineid}) > 0;
    }

    /**
     * Returns every row with all eleven columns, unfiltered and positioned before the first row.
     * The caller must close the cursor.
     */
    public Cursor getAllEntries() {
        return mDb.query(DATABASE_TABLE, new String[]{ROW_ID, MODIFIEDAT, STATE, ONLINEID, HOTELID, LANGUAGECODE, HOTELDESCRIPTION, PRIORITY, EXTRAINFOLINK, ENABLEEXTRAINFO, TITLE}, null, null, null, null, null);
    }

    /**
     * Each array follows the query's column order: index 0 is id, 3 is onlineid, 5 is languagecode
     * and 10 is title. When nothing matches the current language and hotel, the list is empty.
     */
    public List<String[]> selectAll(){
        List<String[]> results = new ArrayList<String[]>();

        Cursor cursor=mDb.query(DATABASE_TABLE, new String[]{"id",MODIFIEDAT, STATE, ONLINEID, HOTELID, LANGUAGECODE, HOTELDESCRIPTION, PRIORITY, EXTRAINFOLINK, ENABLEEXTRAINFO, TITLE},
                    LANGUAGECODE + "=? AND " + HOTELID + "=?",
                    new String[]{String.valueOf(HotelService.usrlang), String.valueOf(HotelService.usrhotelid)}, null, null, null);
        int x = 0;
        if (cursor.moveToFirst() == true){


            do{

                String[] result ={cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10)};
                results.add(result);
                x++;

            }while(cursor.moveToNext() == true);

        }

        // The cursor is closed here, and the arrays already copied into the list stay usable
        // afterwards.
        cursor.close();
        return results;

    }

    /**
     * rowId is concatenated into the WHERE clause, so only a numeric key reaches SQL. When no row
     * matches, moveToFirst finds nothing and the returned cursor is empty, so check getCount()
     * before reading. The caller must close it.
     */
    public Cursor getEntry(long rowId) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{ROW_ID, MODIFIEDAT, STATE, ONLINEID, HOTELID, LANGUAGECODE, HOTELDESCRIPTION, PRIORITY, EXTRAINFOLINK, ENABLEEXTRAINFO, TITLE}, ROW_ID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Sorting modifiedat in descending order with a limit of "1" yields the single greatest stamp
     * in the table. An empty table gives an empty cursor.
     */
    public Cursor getEntryDate() throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT},
                        null, null,
                        null, null, MODIFIEDAT + " DESC", "1");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns each distinct (modifiedat, onlineid) pair across all hotels and languages. Two
     * language versions of an offer with the same stamp therefore collapse into one row.
     */
    public Cursor getEntryIdDate() throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT, ONLINEID},
                        null, null,
                        null, null, null,
                        null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    /**
     * Returns the distinct titles for the current language and hotel, highest priority first, each
     * wrapped in a one-element array. Two offers with the same title appear only once.
     */
    public List<String[]> selectOffersName(){
        List<String[]> results = new ArrayList<String[]>();

        Cursor cursor=mDb.query(true, DATABASE_TABLE, new String[]{TITLE},
                LANGUAGECODE + "=? AND " + HOTELID + "=?",
                new String[]{String.valueOf(HotelService.usrlang), String.valueOf(HotelService.usrhotelid)}, null, null, PRIORITY + " DESC", null);
        int x = 0;
        if (cursor.moveToFirst() == true){


            do{

                String[] result ={cursor.getString(0)};
                results.add(result);
                x++;

            }while(cursor.moveToNext() == true);

        }

        cursor.close();

        return results;

    }

    /**
     * Matching on online id and language together updates only one language version of an offer.
     * The return value is the number of rows changed, and 0 means nothing matched: no row is
     * inserted in that case.
     */
    public int updateEntry(String modifiedat, String state, String onlineid, String hotelid, String languagecode, String hoteldescription, String priority, String extrainfolink, String enableextrainfo, String title) {
        ContentValues args = new ContentValues();
        args.put(MODIFIEDAT, modifiedat);
        args.put(STATE, state);
        args.put(ONLINEID, onlineid);
        args.put(HOTELID, hotelid);
        args.put(LANGUAGECODE, languagecode);
        args.put(HOTELDESCRIPTION, hoteldescription);
        args.put(PRIORITY, priority);
        args.put(EXTRAINFOLINK, extrainfolink);
        args.put(ENABLEEXTRAINFO, enableextrainfo);
        args.put(TITLE,title);

        return mDb.update(DATABASE_TABLE,args,
                ONLINEID + "= ?"+ " AND " + LANGUAGECODE + "= ?",
                new String[]{onlineid,languagecode});


    }

    /**
     * Removes every offer for every hotel and language. The table itself remains.
     */
    public void deleteAll(){
        mDb.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Opens the shared hotel3dsdb file with the version constant from DBAdapter. Both callbacks
     * are empty, so when the helper creates the file or finds an older version it only records the
     * version number and creates no tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "hotel3dsdb", null, DBAdapter.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
