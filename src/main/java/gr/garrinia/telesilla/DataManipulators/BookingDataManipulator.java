/*
 * Keeps the hotels' booking links in the Booking table of hotel3dsdb. getEntryDate and
 * getEntryIdDate expose what is stored. createEntry, updateEntry and deleteEntry change rows keyed
 * by onlineid. The screens read the current hotel's links through getByHotelid and
 * getOurBookingLink, both filtered by the static HotelService.usrhotelid at call time and sorted
 * by priority, highest first. Every method uses mDb, which open() sets.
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

/**
 * Reads and writes the Booking table in the shared hotel3dsdb file. open() must run before any
 * other method, since mDb stays null until then.
 */
public class BookingDataManipulator {

    public static final String NAME = "name";
    public static final String PRIORITY = "priority";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String STATE = "state";
    public static final String ONLINEID = "onlineid";
    public static final String HOTELID = "hotelid";
    public static final String BOOKINGLINK = "bookinglink";
    public static final String IMAGELINK = "imagelink";

    private static final String DATABASE_TABLE = "Booking";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    /**
     * Null until open(); any other call before it throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    public BookingDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    public BookingDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Inserts without checking for a stored row with the same onlineid, so calling it for an id
     * already present leaves two rows. Returns the row id, or -1 on failure.
     */
    public long createEntry(String modifiedat, String state, String onlineid, String hotelid, String bookinglink, String imagelink, String name, String priority) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(BOOKINGLINK, bookinglink);
        initialValues.put(IMAGELINK, imagelink);
        initialValues.put(NAME, name);
        initialValues.put(PRIORITY, priority);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deleteEntry(String onlineid) {
        // A null id returns false before reaching SQLite, whose argument binding rejects nulls.
        if (onlineid == null) {
            return false;
        }
        // Removes every row with that id; true when at least one went.
        return mDb.delete(DATABASE_TABLE, ONLINEID + "=?", new String[]{onlineid}) > 0;
    }

    /**
     * Rows for the current HotelService.usrhotelid, highest priority first. Each array holds
     * link, image, name and online id, the order HotelService.getBooking reads them in.
     */
    public List<String[]> getByHotelid() {
        List<String[]> results = new ArrayList<String[]>();

        // usrhotelid is bound as text, so a hotel id of 12 matches rows whose hotelid is "12".
        // Distinct drops identical rows before the priority sort.
        Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[]{BOOKINGLINK, IMAGELINK, NAME, ONLINEID},
                HOTELID + "=?", new String[]{String.valueOf(HotelService.usrhotelid)}, null, null, PRIORITY + " DESC", null);
        // No rows for the hotel gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                results.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * The booking link of the current hotel with the highest priority; the cursor is on its first
     * row when one exists.
     */
    public Cursor getOurBookingLink() throws SQLException {
        // Same filter and order as getByHotelid, limited to one row; the caller closes the cursor.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{BOOKINGLINK},
                HOTELID + "=?", new String[]{String.valueOf(HotelService.usrhotelid)}, null, null, PRIORITY + " DESC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The latest modifiedat, or an empty cursor when the table has no rows.
     */
    public Cursor getEntryDate() throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{MODIFIEDAT},
                null, null, null, null, MODIFIEDAT + " DESC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Distinct (modifiedat, onlineid) pairs for every hotel.
     */
    public Cursor getEntryIdDate() throws SQLException {
        // Covers every hotel, in no set order. The cursor is left on its first pair, so a caller
        // reads that pair before moving on.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{MODIFIEDAT, ONLINEID},
                null, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateEntry(String modifiedat, String state, String onlineid, String hotelid, String bookinglink, String imagelink, String name, String priority) {
        // The same null guard as deleteEntry: nothing is written and false comes back.
        if (onlineid == null) {
            return false;
        }
        ContentValues args = new ContentValues();
        args.put(MODIFIEDAT, modifiedat);
        args.put(STATE, state);
        args.put(ONLINEID, onlineid);
        args.put(HOTELID, hotelid);
        args.put(BOOKINGLINK, bookinglink);
        args.put(IMAGELINK, imagelink);
        args.put(NAME, name);
        args.put(PRIORITY, priority);
        // Rewrites every column of all rows with this onlineid; false when no row matched.
        return mDb.update(DATABASE_TABLE, args, ONLINEID + "=?", new String[]{onlineid}) > 0;
    }

    public void deleteAll() {
        // Empties the table; the table itself stays.
        mDb.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Opens hotel3dsdb only; DBAdapter creates the table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Uses the shared file name and DBAdapter's version; the empty callbacks leave
            // creating and upgrading the tables to DBAdapter.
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
