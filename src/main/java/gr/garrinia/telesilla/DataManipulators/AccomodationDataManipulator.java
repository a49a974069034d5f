/*
 * Reads and writes rows of the Accomodation table in the shared hotel3dsdb SQLite file. Each row
 * holds a hotel description, a services-and-amenities text and an app name, keyed by online id and
 * language code. A caller constructs it with a Context, calls open() to get a writable handle in
 * mDb, uses the insert, update, delete and query methods, then calls close(). The filtered reads
 * take the current language, hotel and room from static HotelService fields, so their results
 * follow whatever those fields hold at call time.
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
 * Database access helper for the Accomodation table.
 */
public class AccomodationDataManipulator {

    /**
     * Column names used in every ContentValues and selection below; SERVICIESAMENITIES keeps its
     * spelling as a constant but maps to the column servicesamenities.
     */
    public static final String ROW_ID = "id";
    public static final String MODIFIEDAT = "modifiedat";
    public static final String STATE = "state";
    public static final String ONLINEID = "onlineid";
    public static final String HOTELID = "hotelid";
    public static final String LANGUAGECODE = "languagecode";
    public static final String HOTELDESCRIPTION = "hoteldescription";
    public static final String SERVICIESAMENITIES = "servicesamenities";
    public static final String NAMEFORAPP = "nameforapp";
    public static final String PRIORITY = "priority";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_TABLE = "Accomodation";
    private final Context mCtx;

    /**
     * Opens hotel3dsdb at DBAdapter.DATABASE_VERSION; with empty onCreate and onUpgrade it never
     * creates or alters the Accomodation table, so the table must already exist in that file.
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
    public AccomodationDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database for writing.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public AccomodationDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // getWritableDatabase creates the file if needed and throws SQLException if it cannot be
        // opened; every other method except isTableExists relies on mDb set here.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Insert a new row with the given values.
     * 
     * @return rowId or -1 if failed
     */

    public long createEntry(String modifiedat, String state, String onlineid, String hotelid, String languagecode, String hoteldescription, String servicesamenities, String nameforapp, String priority) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(HOTELDESCRIPTION, hoteldescription);
        initialValues.put(SERVICIESAMENITIES, servicesamenities);
        initialValues.put(NAMEFORAPP, nameforapp);
        initialValues.put(PRIORITY, priority);
        // Nothing here checks for an existing row with the same onlineid and languagecode, so a
        // second call with that pair adds a duplicate row.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /**
     * Counts sqlite_master entries of type table with this name, and a count above zero means it
     * exists; a null name, null db or closed db gives false without any query.
     */
    boolean isTableExists(SQLiteDatabase db, String tableName)
    {
        boolean isExists = false;

        if (tableName == null || db == null || !db.isOpen())
            {
                return false;
            }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
        if (cursor.moveToFirst())
            {
                int count = cursor.getInt(0);
                if (count > 0)
                    {
                        isExists = true;
                    }
            }

        cursor.close();
        return isExists;
    }

    /**
     * Delete the rows with the given online id
     * 
     * @param onlineid online id of the rows to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteEntry(String onlineid) {
        // Matches on onlineid only, so every language version of that entry is removed.
        return mDb.delete(DATABASE_TABLE, ONLINEID + "= ?", new String[] {onlineid}) > 0;
    }
    
    public List<String[]> getByHotelidLang(){
        
    List<String[]> result = new ArrayList<>();
        
        String[] columns = new String[] {HOTELDESCRIPTION, SERVICIESAMENITIES, NAMEFORAPP};
        
    // Distinct description, services and app name for HotelService.usrlang and usrhotelid, turned
    // into strings with String.valueOf to compare against the stored values, highest PRIORITY
    // first. Each list element is a three-item array in that column order; an empty list means no
    // match.
    Cursor c =  mDb.query(true, DATABASE_TABLE,columns,
                LANGUAGECODE + "= ? AND " + HOTELID  + "= ?",
                new String[] {String.valueOf(HotelService.usrlang), String.valueOf(HotelService.usrhotelid)},
                null, null, PRIORITY + " DESC", null);
    
        int x = 0;
    if (c.moveToFirst()) {
        do {
                String[] row = new String[] {c.getString(0), c.getString(1), c.getString(2)};
                result.add(row);  
            x++;
        } while (c.moveToNext());
    }
    c.close();
    return result;
    
}
    
    /**
     * Like getByHotelidLang but also limited to ONLINEID equal to HotelService.usrroom and ordered
     * by ascending PRIORITY. It returns an open Cursor the caller must close; the cursor is moved
     * to the first row, and getCount() is zero when nothing matched.
     */
    public Cursor getByHotelidLangRoom() {
        
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                        HOTELDESCRIPTION, SERVICIESAMENITIES, NAMEFORAPP}, LANGUAGECODE + "= ? AND " + HOTELID
                        + "= ? AND " + ONLINEID + "= ?",
                        new String[] {String.valueOf(HotelService.usrlang),
                                String.valueOf(HotelService.usrhotelid),
                                String.valueOf(HotelService.usrroom)}, null,
                        null, PRIORITY, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
  
    /**
     * Cursor with at most one row holding the greatest modifiedat value by SQLite's ordering of
     * the stored values; on an empty table it has no rows.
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
     * Every distinct (modifiedat, onlineid) pair across all hotels and languages in no set order,
     * on a cursor that starts at its first row.
     */
    public Cursor getEntryIdDate() throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT, ONLINEID}, null,
                        null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
    /**
     * Distinct online ids for HotelService.usrhotelid, highest PRIORITY first, each in a
     * one-element array; language is not filtered, so an id shared by several language rows
     * appears once.
     */
    public List<String[]> selectRoomidsByHotel() {
        List<String[]> result = new ArrayList<>();
            String[] columns = new String[] {ONLINEID};
            Cursor c = mDb.query(true, DATABASE_TABLE, columns, HOTELID + "= ?",
                    new String[] {String.valueOf(HotelService.usrhotelid)}, null, null, PRIORITY + " DESC", null);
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
     * Update the row matching the given online id and language code with the
     * values passed in
     * 
     * @return the number of rows affected
     */
    public int updateEntry(String modifiedat, String state, String onlineid, String hotelid,
            String languagecode, String hoteldescription, String servicesamenities, String nameforapp, String priority) {
        ContentValues args = new ContentValues();
        args.put(MODIFIEDAT, modifiedat);
        args.put(STATE, state);
        args.put(ONLINEID, onlineid);
        args.put(HOTELID, hotelid);
        args.put(LANGUAGECODE, languagecode);
        args.put(HOTELDESCRIPTION, hoteldescription);
        args.put(SERVICIESAMENITIES, servicesamenities);
        args.put(NAMEFORAPP, nameforapp);
        args.put(PRIORITY, priority);
        // Matches onlineid and languagecode together, so only one language version is replaced; a
        // result of 0 means no such row exists, and nothing is inserted.
        return mDb.update(DATABASE_TABLE, args, ONLINEID + "= ? AND " + LANGUAGECODE + "= ?" , new String[] {
                onlineid, languagecode});
    }
    
    /**
     * True when at least one row has both the given onlineid and languagecode, the same pair
     * updateEntry matches on.
     */
    public Boolean getEntryIdLang(String onlineid, String languagecode) throws SQLException {
        Cursor c;
        Boolean bl;
            c = mDb.query(true, DATABASE_TABLE, new String[] {LANGUAGECODE},
                    ONLINEID + "= ? AND " + LANGUAGECODE + "= ?", new String[] {onlineid, languagecode}, null, null, null,
                    null);
        
        if (c != null) {
            if(c.moveToFirst()){
                bl = true;
            } else {
                bl = false;
            }
            c.close();
        } else {
            bl = false;
        }
        return bl;
    }
    
    public void deleteAll() {
        // A null where clause deletes every row but leaves the table in place.
        mDb.delete(DATABASE_TABLE, null, null);
    }
}
