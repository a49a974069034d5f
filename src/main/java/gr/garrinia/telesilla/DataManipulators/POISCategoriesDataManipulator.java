/*
 * Manages the POISCategories table, which maps a category id to an image value and has an
 * autoincrement local id. open() must run before any other method, because it sets the helper and
 * the writable mDb that the other methods share, and close() releases them. createEntryFirst drops
 * and recreates the table before inserting. Calling it for the first row and createEntry for the
 * rest therefore replaces the whole contents. getEntries turns the table into a HashMap from
 * category id to image.
 */
package gr.garrinia.telesilla.DataManipulators;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class POISCategoriesDataManipulator {

    public static final String CATEGORYIMAGE = "categoryimage";
    public static final String ROW_ID = "id";
    public static final String CATEGORYID = "categoryid";

    private static final String DATABASE_TABLE = "POISCategories";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public POISCategoriesDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }

    public POISCategoriesDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * When the table exists, it is dropped and recreated empty before the insert. Dropping also
     * discards its autoincrement counter, so the inserted row gets id 1. When the table does not
     * exist, nothing is created and the insert fails, returning -1.
     */
    public long createEntryFirst(String categoryid, String categoryimage) {
    	
		if(isTableExists(mDb,"POISCategories")==true) {
			mDb.execSQL("DROP TABLE IF EXISTS POISCategories");
			
			// This schema must keep the column names held in CATEGORYID and CATEGORYIMAGE, which
			// every insert and query here relies on.
			mDb.execSQL("CREATE TABLE IF NOT EXISTS POISCategories ("
		            + "id INTEGER PRIMARY KEY autoincrement,"
		            + " categoryid TEXT,"
		            + " categoryimage TEXT" 
		            + ");");
			
			}
		
        ContentValues initialValues = new ContentValues();
        initialValues.put(CATEGORYID, categoryid);
        initialValues.put(CATEGORYIMAGE, categoryimage);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * A plain insert with no reset. It returns the new row id, or -1 on failure.
     */
    public long createEntry(String categoryid, String categoryimage) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CATEGORYID, categoryid);
        initialValues.put(CATEGORYIMAGE, categoryimage);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    
  //Check if table exists 
  		boolean isTableExists(SQLiteDatabase db, String tableName)
  		{
  				    // Gives false for a null name or a null or closed database. Otherwise the
  				    // result is whether sqlite_master holds any entry of type 'table' with that
  				    // name.
  				    boolean isExist = false;
  				    if (tableName == null || db == null || !db.isOpen())
  				    {
  				        return false;
  				    }
  				    Cursor cursor = db.rawQuery(
  				            "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
  				            new String[] {"table", tableName });
  				    if (cursor.moveToFirst())
  				    {
  				        int count = cursor.getInt(0);
  				        cursor.close();
  				        
  				        isExist = (count > 0);
  				    }
  				    return isExist;
  		}
    /**
     * rowId is concatenated into the WHERE clause. The result is true when a row was removed.
     */
    public boolean deleteEntry(long rowId) {

        return mDb.delete(DATABASE_TABLE, ROW_ID + "=" + rowId, null) > 0;
    }
/**
 * Removes every row with this category id, duplicates included.
 */
public boolean deleteEntryByCategoryId(String saveCategoryId) {
		// a null id never matches any row
		if (saveCategoryId == null) {
			return false;
		}
		return mDb.delete(DATABASE_TABLE, CATEGORYID + "=?", new String[]{saveCategoryId}) > 0;
	}
    public Cursor getAllEntries() {
        return mDb.query(DATABASE_TABLE, new String[]{ROW_ID, CATEGORYID, CATEGORYIMAGE}, null, null, null, null, null);
    }

    /**
     * Unlike the other tables' selectAll methods, this one is unfiltered. Each array is [id,
     * categoryid, categoryimage], and an empty table gives an empty list.
     */
    public List<String[]> selectAll(){
        List<String[]> results = new ArrayList<String[]>();

        Cursor cursor=mDb.query(DATABASE_TABLE, new String[]{"id", CATEGORYID, CATEGORYIMAGE},
        null, null, null, null, null, null);
        int x = 0;
        if (cursor.moveToFirst() == true){


            do{

                String[] result ={cursor.getString(0),cursor.getString(1),cursor.getString(2)};
                results.add(result);
                x++;

            }while(cursor.moveToNext() == true);

        }

        cursor.close();
        return results;

    }

    /**
     * An empty cursor is returned when rowId does not exist, so callers should check getCount()
     * and must close the cursor.
     */
    public Cursor getEntry(long rowId) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{ROW_ID, CATEGORYID, CATEGORYIMAGE}, ROW_ID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

   // METHOD FOR GETTING A HASHMAP WITH CATEGORIES ID AND IMAGES
    public HashMap<String, String> getEntries() {
    	// If the same category id appears twice, the later row overwrites the earlier one in the
    	// map. The query has no ORDER BY, so which row wins follows SQLite's scan order. A null
    	// category id becomes the map's null key.
    	HashMap<String, String> hMap = new HashMap<String, String>();
		String cid, cimg;
		
		Cursor cursor =  mDb.query(DATABASE_TABLE, new String[]{"categoryid","categoryimage"}, null, null,
                null, null, null);

        if (cursor.moveToFirst() == true){
            do{
            	cid = new String();
            	cimg = new String();
            	cid=cursor.getString(0);  //categoryid
                cimg=cursor.getString(1);  //categoryimage
              
                hMap.put(cid,cimg);
                
            }while(cursor.moveToNext() == true);

        }
        cursor.close();
        return hMap;
	}
    
    /**
     * Updates only the row with this local id and returns true when it existed.
     */
    public boolean updateEntry(long rowId, String categoryid, String cagoryimage) {
        ContentValues args = new ContentValues();

        args.put(CATEGORYID, categoryid);
        args.put(CATEGORYIMAGE, cagoryimage);
        return mDb.update(DATABASE_TABLE, args, ROW_ID + "=" + rowId, null) > 0;
    }
   
    /**
     * Deletes all rows but keeps the table, so unlike createEntryFirst the autoincrement counter
     * is not reset and new ids continue past the old ones.
     */
    public void deleteAll(){
        mDb.delete(DATABASE_TABLE, null, null);
    }

    /**
     * This helper creates and upgrades nothing, so the table must already exist in hotel3dsdb;
     * createEntryFirst only rebuilds it when it does.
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
