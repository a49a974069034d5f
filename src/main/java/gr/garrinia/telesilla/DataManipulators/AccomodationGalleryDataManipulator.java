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
 * Database access helper for the AccomodationGallery table.
 */
public class AccomodationGalleryDataManipulator {

    public static final String ROW_ID = "id";
    public static final String ROOMID = "roomid";
    public static final String IMAGELINK = "imagelink";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_TABLE = "AccomodationGallery";
    private final Context mCtx;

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
    public AccomodationGalleryDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database for writing.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public AccomodationGalleryDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Recreate the table if it exists, then insert a new row.
     * 
     * @return rowId or -1 if failed
     */
    public long createEntryFirst(String roomid, String imagelink) {
        // When the table exists, it is dropped and recreated, so every earlier image row is lost
        // and autoincrement ids start again. When it does not exist, nothing creates it, and
        // insert returns -1.
        if (isTableExists(mDb, DATABASE_TABLE)) {
            mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // The key column here is "id", and selectAll reads it under that name.
            mDb.execSQL("CREATE TABLE IF NOT EXISTS "
                    + DATABASE_TABLE
                    + " (id INTEGER PRIMARY KEY autoincrement, roomid TEXT, imagelink TEXT);");
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(ROOMID, roomid);
        initialValues.put(IMAGELINK, imagelink);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Appends a row without touching existing ones. Call createEntryFirst for the first image of a
     * fresh load.
     */
    public long createEntry(String roomid, String imagelink) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ROOMID, roomid);
        initialValues.put(IMAGELINK, imagelink);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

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
     * Delete the row with the given rowId
     * 
     * @param rowId id of the row to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteEntry(long rowId) {
        // rowId is a long, so concatenating it cannot inject text into the where clause.
        return mDb.delete(DATABASE_TABLE, ROW_ID + "=" + rowId, null) > 0;
    }

    public boolean deleteEntryByRommId(String saveOnlineid) {
        // Removes every image row linked to this room id.
        return mDb.delete(DATABASE_TABLE, ROOMID + "= ?", new String[] {saveOnlineid}) > 0;
    }

    /**
     * Return a Cursor over all rows in the table
     * 
     * @return Cursor over all rows
     */
    public Cursor getAllEntries() {
        return mDb.query(DATABASE_TABLE, new String[] {ROW_ID, ROOMID, IMAGELINK}, null, null,
                null, null, null);
    }

    /**
     * Each row is {id, roomid, imagelink}, in the order of the columns array.
     */
    public List<String[]> selectAll() {
        List<String[]> result = new ArrayList<>();
        String[] columns = new String[] {"id", ROOMID, IMAGELINK};
        Cursor c =
                mDb.query(DATABASE_TABLE, columns, null, null, null, null, null);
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
     * Filters on HotelService.usrroom at call time. Distinct drops repeated links for the same
     * room.
     */
    public List<String[]> getGalleryByRoomid() {
        List<String[]> result = new ArrayList<>();
        String[] columns = new String[] {IMAGELINK};
        Cursor c =
                mDb.query(true, DATABASE_TABLE, columns, ROOMID + "= ?",
                        new String[] {String.valueOf(HotelService.usrroom)}, null, null, null, null);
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
     * Return a Cursor positioned at the row that matches the given rowId
     * 
     * @param rowId id of the row to retrieve
     * @return Cursor positioned to matching row, if found
     */
    public Cursor getEntry(long rowId) throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {ROW_ID, ROOMID, IMAGELINK}, ROW_ID
                        + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            // The cursor is positioned on the match, or has no rows if rowId is absent. The caller
            // must close it.
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Lists each room id once, across the whole table.
     */
    public List<String[]> selectRoomid() {
        List<String[]> result = new ArrayList<>();
        String[] columns = new String[] {ROOMID};
        Cursor c =
                mDb.query(true, DATABASE_TABLE, columns, null, null, null, null, null, null);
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
     * Update the row with the given rowId using the values passed in
     * 
     * @param rowId id of the row to update
     * @return true if the row was successfully updated, false otherwise
     */
    public boolean updateEntry(long rowId, String roomid, String imagelink) {
        ContentValues args = new ContentValues();
        args.put(ROOMID, roomid);
        args.put(IMAGELINK, imagelink);
        // True only when at least one row changed.
        return mDb.update(DATABASE_TABLE, args, ROW_ID + "=" + rowId, null) > 0;
    }

    public void deleteAll() {
        mDb.delete(DATABASE_TABLE, null, null);
    }
}
