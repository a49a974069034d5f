/*
 * Reads and writes the Social table of hotel3dsdb, in which each row holds a link, an image link,
 * a name and a priority per hotel, keyed remotely by an online id. open() sets the helper and the
 * writable mDb that every other method uses, so it must come first, and close() releases them.
 * getByHotelid filters only by HotelService.usrhotelid, because this table has no language column.
 * Updates and deletes locate rows by online id.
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

public class SocialDataManipulator {

    public static final String NAME = "name";
    public static final String ROW_ID = "id";
    public static final String PRIORITY = "priority";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String STATE = "state";
    public static final String ONLINEID = "onlineid";
    public static final String HOTELID = "hotelid";
    public static final String SOCIALLINK = "sociallink";
    public static final String IMAGELINK = "imagelink";

    private static final String DATABASE_TABLE = "Social";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public SocialDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    public SocialDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Stores every value as a string and returns the new row id, or -1 when the insert fails.
     */
    public long createEntry(String modifiedat, String state, String onlineid, String hotelid, String sociallink, String imagelink, String name, String priority) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(SOCIALLINK, sociallink);
        initialValues.put(IMAGELINK, imagelink);
        initialValues.put(NAME, name);
        initialValues.put(PRIORITY, priority);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
 //Check if table exists
  	boolean isTableExists(SQLiteDatabase db, String tableName)
  	{
  		// A null name or a null or closed database gives false. Otherwise the method counts the
  		// sqlite_master entries of type 'table' with that name.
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
     * Deletes all rows sharing this online id and returns true when at least one was removed.
     */
    public boolean deleteEntry(String onlineid) {
        // a null id never matches any row
        if (onlineid == null) {
            return false;
        }
        return mDb.delete(DATABASE_TABLE, ONLINEID + "=?", new String[]{onlineid}) > 0;
    }

    /**
     * Returns every row with all nine columns, positioned before the first. The caller must close
     * the cursor.
     */
    public Cursor getAllEntries() {
        return mDb.query(DATABASE_TABLE, new String[]{ROW_ID, MODIFIEDAT, STATE, ONLINEID, HOTELID, SOCIALLINK, IMAGELINK,NAME, PRIORITY}, null, null, null, null, null);
    }

    /**
     * Unfiltered. Each array follows the query's order: index 0 is id, 5 is sociallink, 7 is name
     * and 8 is priority.
     */
    public List<String[]> selectAll(){
        List<String[]> results = new ArrayList<String[]>();

        Cursor cursor=mDb.query(DATABASE_TABLE, new String[]{"id",MODIFIEDAT, STATE, ONLINEID, HOTELID, SOCIALLINK, IMAGELINK, NAME, PRIORITY},
                null, null, null, null, null, null);
        int x = 0;
        if (cursor.moveToFirst() == true){


            do{

                String[] result ={cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8)};
                results.add(result);
                x++;

            }while(cursor.moveToNext() == true);

        }

        cursor.close();
        return results;

    }

    /**
     * Returns distinct [sociallink, imagelink, name] triples for the current hotel, highest
     * priority first. Priority is used only for sorting and is not returned, and two rows with
     * identical triples yield a single entry. When no row matches, the list is empty.
     */
    public List<String[]> getByHotelid(){
        List<String[]> results = new ArrayList<String[]>();

        Cursor cursor=mDb.query(true, DATABASE_TABLE, new String[]{"sociallink", "imagelink", "name"},
                HOTELID + "=?", new String[]{String.valueOf(HotelService.usrhotelid)}, null, null, PRIORITY + " DESC", null);
        int x = 0;
        if (cursor.moveToFirst() == true){


            do{

                String[] result ={cursor.getString(0), cursor.getString(1), cursor.getString(2)};
                results.add(result);
                x++;

            }while(cursor.moveToNext() == true);

        }

        cursor.close();

        return results;

    }


    /**
     * rowId is concatenated into the WHERE clause. When no row matches, the cursor is empty, so
     * check getCount() and close it afterwards.
     */
    public Cursor getEntry(long rowId) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{ROW_ID, MODIFIEDAT, STATE, ONLINEID, HOTELID, SOCIALLINK, IMAGELINK, NAME, PRIORITY}, ROW_ID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The descending sort with limit "1" returns only the greatest modifiedat in the table. An
     * empty table gives an empty cursor.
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
     * Returns the distinct (modifiedat, onlineid) pairs of every row, across all hotels.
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
     * The null check comes after the values are built, so a null online id returns false without
     * touching the database. Otherwise every row with that online id is overwritten, and its
     * onlineid is set to the same value. The method returns false when none matched, since it
     * never inserts.
     */
    public boolean updateEntry(String modifiedat, String state, String onlineid, String hotelid, String sociallink, String imagelink, String name, String priority) {
        ContentValues args = new ContentValues();
        args.put(MODIFIEDAT, modifiedat);
        args.put(STATE, state);
        args.put(ONLINEID, onlineid);
        args.put(HOTELID, hotelid);
        args.put(SOCIALLINK, sociallink);
        args.put(IMAGELINK, imagelink);
        args.put(NAME, name);
        args.put(PRIORITY, priority);

        // a null id never matches any row
        if (onlineid == null) {
            return false;
        }
        return mDb.update(DATABASE_TABLE, args, ONLINEID + "=?", new String[]{onlineid}) > 0;
    }

    /**
     * Empties the table for all hotels while keeping the table itself.
     */
    public void deleteAll(){
        mDb.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Opens hotel3dsdb with DBAdapter's version. Its callbacks do nothing, so a newly created or
     * upgraded file gets no Social table from this helper.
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
