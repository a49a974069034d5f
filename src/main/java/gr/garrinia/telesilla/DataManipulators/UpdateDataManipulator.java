/*
 * Holds a single record: the update id last applied and its application type. createEntry replaces
 * whatever is stored, and getEntry returns it on a cursor already at its row. The table itself
 * comes from DBAdapter, and mDb must be set by open() first.
 */
package gr.garrinia.telesilla.DataManipulators;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Reads and writes UpdateTable: the update id the device last applied and the application type
 * ("Hotel" or "Network") that came with it. open() must run before any other method.
 */
public class UpdateDataManipulator {

    public static final String UPDATEID = "updateid";
    public static final String APPLICATIONTYPE = "applicationtype";

    private static final String DATABASE_TABLE = "UpdateTable";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    /**
     * Null until open(); calls before it throw NullPointerException.
     */
    private SQLiteDatabase mDb;

    public UpdateDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    public UpdateDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Replaces the stored record, so the table holds the last applied update only.
     */
    public long createEntry(String updateid, String applicationtype) {
        // Deleting first keeps the table at no more than one row, so getEntry never has to choose
        // between records.
        mDb.delete(DATABASE_TABLE, null, null);
        ContentValues initialValues = new ContentValues();
        initialValues.put(UPDATEID, updateid);
        initialValues.put(APPLICATIONTYPE, applicationtype);
        // Row id of the new record, or -1 when the insert fails, in which case the table is left
        // empty.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * The last stored record, already on its first row, or an empty cursor.
     */
    public Cursor getEntry() throws SQLException {
        // Newest id first, limited to one row; after createEntry that is the only row anyway.
        Cursor mCursor = mDb.query(DATABASE_TABLE, new String[]{UPDATEID, APPLICATIONTYPE},
                null, null, null, null, "id DESC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void deleteAll() {
        // Leaves the table empty, so getEntry then returns a cursor with no rows.
        mDb.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Opens hotel3dsdb only; DBAdapter creates the table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Uses the shared file and DBAdapter's version; the empty callbacks leave the schema
            // to DBAdapter.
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
