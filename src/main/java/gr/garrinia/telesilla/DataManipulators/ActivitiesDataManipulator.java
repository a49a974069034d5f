/*
 * Stores and queries hotel activities in ActivitiesTable of the shared hotel3dsdb file. Each row
 * holds a per-language description, name, priority, image link, email and phone, keyed by online
 * id and language code. After open() sets mDb, createEntryFirst empties the table by dropping and
 * recreating it before its insert, while createEntry, updateEntry and the deletes work row by row.
 * Readers filter by the language, hotel and activity held in HotelService's static fields. Methods
 * returning a Cursor leave it open for the caller, while list-returning ones copy rows into String
 * arrays and close their cursor.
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

public class ActivitiesDataManipulator {

    /**
     * Column names shared by every ContentValues, projection and selection below; they must match
     * the column list in createEntryFirst.
     */
    public static final String ROW_ID = "id";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String STATE = "state";
    public static final String ONLINEID = "onlineid";
    public static final String HOTELID = "hotelid";
    public static final String LANGUAGECODE = "languagecode";
    public static final String HOTELDESCRIPTION = "hoteldescription";
    public static final String NAME = "name";
    public static final String PRIORITY = "priority";
    public static final String IMAGELINK = "imagelink";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";

    /**
     * Both are set by open() and used by every query method, so open() must come first.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_TABLE = "ActivitiesTable";
    private final Context mCtx;

    /**
     * onCreate and onUpgrade do nothing, so ActivitiesTable must exist before open() is first
     * called; createEntryFirst only drops and recreates it when it already exists.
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

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public ActivitiesDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database for writing.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public ActivitiesDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * When the table exists it is dropped and recreated with the columns below, wiping every row
     * before the single insert. When it does not exist, no table is created, and
     * SQLiteDatabase.insert returns -1.
     */
    public long createEntryFirst(String modifiedat, String state, String onlineid, String hotelid, String languagecode,
            String hoteldescription, String name, String priority, String imagelink, String email, String phone) {
        if (isTableExists(mDb, DATABASE_TABLE)) {
            mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // Every column is TEXT, so priority sorts as a string in the ORDER BY clauses: under
            // DESC, "9" comes before "10".
            mDb.execSQL("CREATE TABLE IF NOT EXISTS "
                    + DATABASE_TABLE
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT, languagecode TEXT, hoteldescription TEXT, name TEXT, priority TEXT, imagelink TEXT, email TEXT, phone TEXT);");
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(HOTELDESCRIPTION, hoteldescription);
        initialValues.put(NAME, name);
        initialValues.put(PRIORITY, priority);
        initialValues.put(IMAGELINK, imagelink);
        initialValues.put(EMAIL, email);
        initialValues.put(PHONE, phone);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Plain insert with no existence check; it returns the new row id, or -1 on failure.
     */
    public long createEntry(String modifiedat, String state, String onlineid, String hotelid, String languagecode, String hoteldescription,
            String name, String priority, String imagelink, String email, String phone) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(HOTELDESCRIPTION, hoteldescription);
        initialValues.put(NAME, name);
        initialValues.put(PRIORITY, priority);
        initialValues.put(IMAGELINK, imagelink);
        initialValues.put(EMAIL, email);
        initialValues.put(PHONE, phone);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Used by createEntryFirst; counts sqlite_master rows of type table with this name. A null
     * name, null db or closed db gives false without a query.
     */
    boolean isTableExists(SQLiteDatabase db, String tableName) {
        boolean isExists = false;

        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor =
                db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                        new String[] {"table", tableName});
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                isExists = true;
            }
        }

        cursor.close();
        return isExists;
    }

    /**
     * Matches on onlineid only, so all language versions of the activity go; true if at least one
     * row was deleted.
     */
    public boolean deleteEntry(String onlineid) {
        return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?", new String[] {onlineid}) > 0;
    }

    /**
     * Cursor over every row with all twelve columns in declared order; unlike getEntry it is not
     * moved to the first row, and the caller closes it.
     */
    public Cursor getAllEntries() {
        return mDb.query(DATABASE_TABLE, new String[] {ROW_ID, MODIFIEDAT, STATE, ONLINEID,
                HOTELID, LANGUAGECODE, HOTELDESCRIPTION, NAME, PRIORITY, IMAGELINK, EMAIL, PHONE},
                null, null, null, null, null);
    }

    /**
     * The same twelve columns are copied into one String array per row, indices 0 to 11 in columns
     * order; getString turns non-text values into strings and leaves null as null.
     */
    public List<String[]> selectAll() {
        List<String[]> result = new ArrayList<>();
        String[] columns = new String[] {"id", MODIFIEDAT, STATE, ONLINEID, HOTELID, LANGUAGECODE,
                HOTELDESCRIPTION, NAME, PRIORITY, IMAGELINK, EMAIL, PHONE};
        Cursor c = mDb.query(DATABASE_TABLE, columns, null, null, null, null, null);
        int x = 0;
        if (c.moveToFirst()) {
            do {
                String[] row =
                        new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                                c.getString(4), c.getString(5), c.getString(6), c.getString(7),
                                c.getString(8), c.getString(9), c.getString(10), c.getString(11)};
                result.add(row);
                x++;
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Distinct description, name, image link, email and phone for HotelService.usrlang and
     * usrhotelid, highest PRIORITY string first.
     */
    public List<String[]> getByHotelidLang() {

        List<String[]> result = new ArrayList<>();

        String[] columns =
                new String[] {HOTELDESCRIPTION, NAME, IMAGELINK, EMAIL, PHONE};

        Cursor c =
                mDb.query(true, DATABASE_TABLE, columns, LANGUAGECODE + "= ? AND " + HOTELID + "= ?",
                        new String[] {String.valueOf(HotelService.usrlang),
                                String.valueOf(HotelService.usrhotelid)}, null,
                        null, PRIORITY + " DESC", null);

        int x = 0;
        if (c.moveToFirst()) {
            do {
                // Each stored array holds indices 0 to 2 of the projection: description, name and
                // image link.
                String[] row =
                        new String[] {c.getString(0), c.getString(1), c.getString(2)};
                result.add(row);
                x++;
            } while (c.moveToNext());
        }
        c.close();
        return result;

    }

    /**
     * rowId is joined into the selection as a number; the returned cursor sits on the match, or is
     * empty if there is none.
     */
    public Cursor getEntry(long rowId) throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {ROW_ID, MODIFIEDAT, STATE, ONLINEID,
                        HOTELID, LANGUAGECODE, HOTELDESCRIPTION, NAME, PRIORITY, IMAGELINK, EMAIL,
                        PHONE}, ROW_ID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Cursor with at most one row: the greatest modifiedat string in the table; no rows when the
     * table is empty.
     */
    public Cursor getEntryDate() throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT}, null,
                        null, null, null, MODIFIEDAT + " DESC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Every distinct (modifiedat, onlineid) pair across all hotels and languages, unordered, with
     * the cursor on its first row.
     */
    public Cursor getEntryIdDate() throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT, ONLINEID}, null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Distinct online ids for HotelService.usrhotelid regardless of language, highest PRIORITY
     * string first, each in a one-element array.
     */
    public List<String[]> selectActivityid() {
        List<String[]> result = new ArrayList<>();
        String[] columns = new String[] {ONLINEID};
        Cursor c =
                mDb.query(true, DATABASE_TABLE, columns, HOTELID + "= ?",
                        new String[] {String.valueOf(HotelService.usrhotelid)}, null, null, PRIORITY + " DESC",
                        null);
        int x = 0;
        if (c.moveToFirst()) {
            do {
                String[] row = new String[] {c.getString(0)};
                result.add(row);
                x++;
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Detail for one activity chosen by HotelService.usrlang, usrhotelid and usractivity. Its
     * column order (description, image link, name, email, phone) differs from getByHotelidLang, so
     * callers must read by this index order.
     */
    public Cursor getByHotelidLangActivity() {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                        HOTELDESCRIPTION, IMAGELINK, NAME, EMAIL, PHONE}, LANGUAGECODE + "= ? AND " + HOTELID
                        + "= ? AND " + ONLINEID + "= ?",
                        new String[] {String.valueOf(HotelService.usrlang),
                                String.valueOf(HotelService.usrhotelid),
                                String.valueOf(HotelService.usractivity)}, null,
                        null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    public int updateEntry(String modifiedat, String state, String onlineid, String hotelid, String languagecode, String hoteldescription,
            String name, String priority, String imagelink, String email, String phone) {
        ContentValues args = new ContentValues();
        args.put(MODIFIEDAT, modifiedat);
        args.put(STATE, state);
        args.put(ONLINEID, onlineid);
        args.put(HOTELID, hotelid);
        args.put(LANGUAGECODE, languagecode);
        args.put(HOTELDESCRIPTION, hoteldescription);
        args.put(NAME, name);
        args.put(PRIORITY, priority);
        args.put(IMAGELINK, imagelink);
        args.put(EMAIL, email);
        args.put(PHONE, phone);
        // Matches onlineid and languagecode together, so one language version changes at a time;
        // returns the count of rows changed, 0 if the pair is absent.
        return mDb.update(DATABASE_TABLE, args, ONLINEID + "= ? AND " + LANGUAGECODE + "= ?", new String[] {
                onlineid, languagecode});
    }

    public void deleteAll() {
        // A null where clause removes every row but keeps the table and its schema.
        mDb.delete(DATABASE_TABLE, null, null);
    }
}
