/*
 * Stores the app info from a sync in the AppInfo table of hotel3dsdb, where every image row also
 * repeats the app-wide settings. createEntryFirst rebuilds the table and writes the first row, and
 * createEntry appends the rest. The select methods return all rows of one image type as full
 * column arrays. The get methods return cursors already placed on the one row they ask for.
 * Because the settings sit on every row, getAdMob, getUsersPassword and getUserData just read the
 * row with the lowest id. All methods share mDb, which open() sets and close() releases through
 * the helper.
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
 * Reads and writes the AppInfo table: one row per image of the app (type "background",
 * "startupad", "photogallery" or "inappads"), each carrying the app-wide settings too. open()
 * must run before any other method.
 */
public class AppInfoDataManipulator {

    public static final String MODIFIEDAT = "modifiedat";
    public static final String TYPE = "type";
    public static final String IMAGELINK = "imagelink";
    public static final String LINKTOADV = "linktoadv";
    public static final String STATE = "state";
    public static final String IMAGECAPTION = "image_caption";
    public static final String ENABLEADMOB = "enableadmob";
    public static final String ADMOBPUBLISHERID = "admobpublisherid";
    public static final String PUSHPASSWORD = "pushpassword";
    public static final String LOOKUSERID = "lookuserid";
    public static final String APPNAME = "appname";

    private static final String DATABASE_TABLE = "AppInfo";

    /**
     * Listed in the table's column order, so selectType's index i follows the CREATE TABLE order:
     * row[0] is the id, row[3] the image link, row[11] the app name.
     */
    private static final String[] ALL_COLUMNS = {"id", MODIFIEDAT, TYPE, IMAGELINK, LINKTOADV, STATE,
            IMAGECAPTION, ENABLEADMOB, ADMOBPUBLISHERID, PUSHPASSWORD, LOOKUSERID, APPNAME};

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    /**
     * Null until open() runs; every read and write goes through it, so a call made before open()
     * throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    public AppInfoDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    public AppInfoDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper closes the database it opened, so mDb is unusable until open() runs
        // again.
        mDbHelper.close();
    }

    /**
     * Drops and recreates the table, so the app info of a new sync replaces the old one, then
     * inserts the first row.
     */
    public long createEntryFirst(String modifiedat, String type, String imagelink, String linktoadv, String state, String imagecaption,
            String enableadmob, String admobpublisherid, String pushpassword, String lookuserid, String appname) {
        // The drop comes first so the rows of the previous sync, and any older layout of the
        // table, are gone before the fresh CREATE.
        dropTable();
        // The column list here must stay in step with ALL_COLUMNS, or selectType reads columns in
        // the wrong places.
        mDb.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
                + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, type TEXT, imagelink TEXT, "
                + "linktoadv TEXT, state TEXT, image_caption TEXT, enableadmob TEXT, admobpublisherid TEXT, pushpassword TEXT,"
                + " lookuserid TEXT, appname TEXT);");
        return createEntry(modifiedat, type, imagelink, linktoadv, state, imagecaption, enableadmob, admobpublisherid,
                pushpassword, lookuserid, appname);
    }

    /**
     * Appends one row and leaves the existing ones alone, so per sync createEntryFirst runs once
     * and this runs for every further image.
     */
    public long createEntry(String modifiedat, String type, String imagelink, String linktoadv, String state, String imagecaption,
            String enableadmob, String admobpublisherid, String pushpassword, String lookuserid, String appname) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MODIFIEDAT, modifiedat);
        initialValues.put(TYPE, type);
        initialValues.put(IMAGELINK, imagelink);
        initialValues.put(LINKTOADV, linktoadv);
        initialValues.put(STATE, state);
        initialValues.put(IMAGECAPTION, imagecaption);
        initialValues.put(ENABLEADMOB, enableadmob);
        initialValues.put(ADMOBPUBLISHERID, admobpublisherid);
        initialValues.put(PUSHPASSWORD, pushpassword);
        initialValues.put(LOOKUSERID, lookuserid);
        initialValues.put(APPNAME, appname);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure instead of throwing.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * After this, reads throw and inserts return -1 until createEntryFirst creates the table
     * again.
     */
    public void dropTable() {
        mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    }

    /**
     * Rows of one type with every column in table order: id, modifiedat, type, imagelink,
     * linktoadv, state, image_caption, enableadmob, admobpublisherid, pushpassword, lookuserid,
     * appname.
     */
    private List<String[]> selectType(String type) {
        List<String[]> results = new ArrayList<String[]>();

        // Ordered by id, so rows come back in the order they were inserted. The type is bound as
        // an argument; selectBg, for example, binds background.
        Cursor cursor = mDb.query(DATABASE_TABLE, ALL_COLUMNS, TYPE + "=?", new String[]{type},
                null, null, "id");
        // moveToFirst is false on an empty result, which leaves an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                String[] row = new String[ALL_COLUMNS.length];
                for (int i = 0; i < row.length; i++) {
                    // Every column is read as text, and SQL nulls stay null in the array.
                    row[i] = cursor.getString(i);
                }
                results.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    public List<String[]> selectBg() {
        return selectType("background");
    }

    public List<String[]> selectGall() {
        return selectType("photogallery");
    }

    public List<String[]> selectInAppAds() {
        return selectType("inappads");
    }

    /**
     * A cursor on the first row holding the given columns, or an empty cursor.
     */
    private Cursor firstRow(String[] columns, String selection, String[] args) {
        // With limit 1 in id order, this is the earliest inserted matching row. The cursor comes
        // back already on that row, or with no rows when nothing matches; the caller must close
        // it.
        Cursor mCursor = mDb.query(DATABASE_TABLE, columns, selection, args, null, null, "id", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getStartUpAdv() throws SQLException {
        return firstRow(new String[]{IMAGELINK}, TYPE + "=?", new String[]{"startupad"});
    }

    public Cursor getAdMob() throws SQLException {
        // No selection: the settings come from the first row of any type, since each row carries
        // them.
        return firstRow(new String[]{ENABLEADMOB, ADMOBPUBLISHERID}, null, null);
    }

    public Cursor getUsersPassword() throws SQLException {
        return firstRow(new String[]{PUSHPASSWORD}, null, null);
    }

    public Cursor getUserData() throws SQLException {
        return firstRow(new String[]{APPNAME, LOOKUSERID}, null, null);
    }

    /**
     * The latest modifiedat, or an empty cursor when the table has no rows.
     */
    public Cursor getEntryDate() throws SQLException {
        // Distinct, ordered by modifiedat descending and limited to 1, so only the greatest stored
        // value comes back; the order compares the stored values.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{MODIFIEDAT},
                null, null, null, null, MODIFIEDAT + " DESC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void deleteAll() {
        // Empties the table but keeps it, unlike dropTable.
        mDb.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Opens hotel3dsdb only; DBAdapter creates the table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Same file name and DBAdapter's version, so this helper and DBAdapter's agree on the
            // file's version; the empty callbacks leave creating and upgrading to DBAdapter.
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
