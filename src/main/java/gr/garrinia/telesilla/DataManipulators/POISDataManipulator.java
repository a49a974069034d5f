/*
 * Keeps the points of interest in the POIS table of hotel3dsdb. createEntry, updateEntry and
 * deleteEntry change rows keyed by onlineid. getEntryDate and getEntryIdDate report what is
 * stored. getAllEntries returns every point as a string array for the map. All methods share mDb,
 * which open() sets and close() releases.
 */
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
 * Reads and writes the POIS table in the shared hotel3dsdb file. The longitude column is spelled
 * "longtitude" there (see DBAdapter). open() must run before any other method.
 */
public class POISDataManipulator {

    public static final String MODIFIEDAT = "modifiedat";
    public static final String STATE = "state";
    public static final String ONLINEID = "onlineid";
    public static final String HOTELID = "hotelid";
    public static final String LATITUDE = "latitude";
    /**
     * Holds the table's own spelling; renaming it here without the table would break every read
     * and write of the column.
     */
    public static final String LONGTITUDE = "longtitude";
    public static final String NAME = "name";
    public static final String CATEGORYID = "categoryid";

    private static final String DATABASE_TABLE = "POIS";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    /**
     * Null until open(); a call made before it throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    public POISDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    public POISDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Inserts even when a row with this onlineid exists, which then leaves two. Returns the row
     * id, or -1 on failure.
     */
    public long createEntry(String modifiedat, String state, String onlineid, String hotelid, String latitude, String longtitude, String name, String categoryid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(LATITUDE, latitude);
        initialValues.put(LONGTITUDE, longtitude);
        initialValues.put(NAME, name);
        initialValues.put(CATEGORYID, categoryid);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deleteEntry(String onlineid) {
        // A null id stops here with false, before SQLite would reject a null argument.
        if (onlineid == null) {
            return false;
        }
        // Deletes all rows with this id; true when any went.
        return mDb.delete(DATABASE_TABLE, ONLINEID + "=?", new String[]{onlineid}) > 0;
    }

    /**
     * Every POI. Each array holds online id, latitude, longitude, name and category id, the
     * order HotelService.getPOIS reads them in.
     */
    public List<String[]> getAllEntries() {
        List<String[]> results = new ArrayList<String[]>();

        // No filter and no order: every point of every hotel, in the table's own order.
        // Coordinates come back as the stored text.
        Cursor cursor = mDb.query(DATABASE_TABLE, new String[]{ONLINEID, LATITUDE, LONGTITUDE, NAME, CATEGORYID},
                null, null, null, null, null);
        // Gives an empty list when the table has no rows.
        if (cursor.moveToFirst()) {
            do {
                results.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)});
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * The latest modifiedat, or an empty cursor when the table has no rows.
     */
    public Cursor getEntryDate() throws SQLException {
        // Only the greatest modifiedat, compared as stored; the cursor is on it, or empty.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{MODIFIEDAT},
                null, null, null, null, MODIFIEDAT + " DESC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Distinct (modifiedat, onlineid) pairs.
     */
    public Cursor getEntryIdDate() throws SQLException {
        // The cursor stays on the first pair, so the caller reads that pair before calling
        // moveToNext.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{MODIFIEDAT, ONLINEID},
                null, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateEntry(String modifiedat, String state, String onlineid, String hotelid, String latitude, String longtitude, String name, String categoryid) {
        // No write for a null id; returns false.
        if (onlineid == null) {
            return false;
        }
        ContentValues args = new ContentValues();
        args.put(MODIFIEDAT, modifiedat);
        args.put(STATE, state);
        args.put(ONLINEID, onlineid);
        args.put(HOTELID, hotelid);
        args.put(LATITUDE, latitude);
        args.put(LONGTITUDE, longtitude);
        args.put(NAME, name);
        args.put(CATEGORYID, categoryid);
        // Overwrites all columns of every row with this onlineid; false when none matched.
        return mDb.update(DATABASE_TABLE, args, ONLINEID + "=?", new String[]{onlineid}) > 0;
    }

    public void deleteAll() {
        // Keeps the table, removing its rows only.
        mDb.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Opens hotel3dsdb only; DBAdapter creates the table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Shared file name and DBAdapter's version; the tables come from DBAdapter, hence the
            // empty callbacks.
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
