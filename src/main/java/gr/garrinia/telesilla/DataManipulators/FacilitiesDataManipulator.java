/*
 * Stores and reads hotel facility records in the Facilities table of the shared SQLite file
 * "hotel3dsdb", one row per facility and language. A caller constructs it with a Context, calls
 * open() to obtain the writable database kept in mDb, runs inserts, updates, deletes and queries,
 * then calls close(). The nested helper neither creates nor upgrades tables, so the table must
 * already exist, and createEntryFirst is the one path that rebuilds it, dropping every row before
 * inserting. Several reads filter on the hotel, language and facility held in static fields of
 * HotelService, so those must be set before such a call.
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

public class FacilitiesDataManipulator {
	
	/**
	 * Column names shared by every query below; ROW_ID is the autoincrement key, while updateEntry
	 * identifies a row by ONLINEID together with LANGUAGECODE.
	 */
	public static final String ROW_ID = "id";
	public static final String MODIFIEDAT = "modifiedat";
	public static final String STATE = "state";
	public static final String ONLINEID = "onlineid";
	public static final String HOTELID = "hotelid";
	public static final String LANGUAGECODE = "languagecode";
	public static final String IMAGELINK = "imagelink";
	public static final String NAME = "name";
	public static final String HOTELDESCRIPTION = "hoteldescription";
	public static final String PRIORITY = "priority";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	
    private static final String DATABASE_TABLE = "Facilities";

    private final Context mCtx;	
	/**
	 * Both stay null until open() runs; every query, insert and close() dereferences them, so
	 * open() must come first.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
    /**
     * Opens the same database file and version as the other manipulators; with empty onCreate and
     * onUpgrade, a freshly created file holds no Facilities table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "hotel3dsdb", null, DBAdapter.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	//Do Nothing
        	//WE DON'T CREATE TABLE AT THIS CLASS.	
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         //Do nothing
        }
    }
	
    public FacilitiesDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }    
    
    /**
     * getWritableDatabase opens or creates the file; returning this allows new
     * FacilitiesDataManipulator(ctx).open() in one expression.
     */
    public FacilitiesDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();    
        return this;
    }	
    
    // Close the database...
    public void close() {
        mDbHelper.close();
    }
    
	// If the table exists delete it and create the table again, then insert the entry.
	public long createEntryFirst(String modifiedat, String state, String onlineid, String hotelid, String languagecode, String imagelink, String name, String hoteldescription, String priority, String email, String phone) {
		
		// The drop and recreate happen only when the table already exists; if it is absent, the
		// insert below targets a missing table and SQLiteDatabase.insert returns -1. Calling this
		// for the first record of a batch and createEntry for the rest leaves only that batch in
		// the table.
		if(isTableExists(mDb, DATABASE_TABLE)){
			//Delete existing table
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			//Recreate table
			mDb.execSQL("CREATE TABLE IF NOT EXISTS Facilities (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT, languagecode TEXT, imagelink TEXT, name TEXT, hoteldescription TEXT, priority TEXT, email TEXT, phone TEXT);");			
		}
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(MODIFIEDAT, modifiedat);		
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(IMAGELINK, imagelink);
		initialValues.put(NAME, name);
		initialValues.put(HOTELDESCRIPTION, hoteldescription);
		initialValues.put(PRIORITY, priority);
		initialValues.put(EMAIL, email);
		initialValues.put(PHONE, phone);
		
		// Returns the new row id, or -1 when the insert fails.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}	
	
	//Create entry on the existing table
    public long createEntry(String modifiedat, String state, String onlineid, String hotelid, String languagecode, String imagelink, String name, String hoteldescription, String priority, String email, String phone) {
		
		// Same column mapping as createEntryFirst, but it appends without touching existing rows,
		// so two calls with the same onlineid and languagecode give two rows.
		ContentValues initialValues = new ContentValues();
		initialValues.put(MODIFIEDAT, modifiedat);		
        initialValues.put(STATE, state);
        initialValues.put(ONLINEID, onlineid);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(LANGUAGECODE, languagecode);
        initialValues.put(IMAGELINK, imagelink);
		initialValues.put(NAME, name);
		initialValues.put(HOTELDESCRIPTION, hoteldescription);
		initialValues.put(PRIORITY, priority);
		initialValues.put(EMAIL, email);
		initialValues.put(PHONE, phone);
		return mDb.insert(DATABASE_TABLE, null, initialValues);		
	}
    
    //Check if a table exists
    boolean isTableExists(SQLiteDatabase db, String tableName) {

    	// Returns false without querying when the name or database is null or the database is
    	// closed; otherwise counts sqlite_master entries of type table with exactly that name, so
    	// a count of 1 gives true.
    	boolean isExist = false;
    	
		if (tableName == null || db == null || !db.isOpen()) {
			return isExist;
		}
		
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
		
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			cursor.close();
			isExist = (count > 0);
		}
		
		return isExist;
	}
	
    //Delete entry based on the onlineid of the record
    public boolean deleteEntry(String onlineid) {

        // Removes every row with this onlineid across all languages; the result is true when at
        // least one row went and false when nothing matched.
        return mDb.delete(DATABASE_TABLE, ONLINEID + "=?", new String[] {String.valueOf(onlineid)}) > 0;
    } 	
    	
    //Return Cursors to all records
	public Cursor getAllEntries() {
		// Unpositioned cursor over all twelve columns in table order; the caller must close it.
		return mDb.query(DATABASE_TABLE, new String[] {ROW_ID, MODIFIEDAT, STATE, ONLINEID, HOTELID, LANGUAGECODE, IMAGELINK, NAME, HOTELDESCRIPTION, PRIORITY, EMAIL, PHONE}, null, null, null, null, null);
	}   	
    
	//Return in a list of Strings all entries
	public List<String[]> selectAll() {
	
		List<String[]> list = new ArrayList<String[]>();
	    // Each row becomes a 12-element String array in the same column order, index 0 the id
	    // through index 11 the phone; an empty table yields an empty list, and the cursor is
	    // closed before returning.
	    Cursor cursor =  mDb.query(DATABASE_TABLE, new String[] {"id", MODIFIEDAT, STATE, ONLINEID, HOTELID, LANGUAGECODE, IMAGELINK, NAME, HOTELDESCRIPTION, PRIORITY, EMAIL, PHONE}, null,null,null,null,null);
	     
	    int x=0;
	    if (cursor.moveToFirst()) {
	        do {
	        	String b1[] = {cursor.getString(0),cursor.getString(1
	        			),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
	        			cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),cursor.getString(11)};
	        	list.add(b1);
	        	x++;
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	
	    return list;
	}    
    
	    
    //Return Cursors method
    public Cursor getEntry(long rowId) throws SQLException {

        // Distinct lookup by the autoincrement id; the returned cursor sits on the match, or past
        // the end when no row has that id, so callers check it before reading and close it.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {ROW_ID, MODIFIEDAT, STATE, ONLINEID, HOTELID, LANGUAGECODE, IMAGELINK, NAME, HOTELDESCRIPTION, PRIORITY, EMAIL, PHONE}, ROW_ID + "=" + rowId, null, null, null, null, null);
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }    

	//Return list of Strings method
	public List<String[]> getByHotelidLang() {
		
		List<String[]> list = new ArrayList<String[]>();
	    // Rows for the current HotelService.usrlang and usrhotelid, highest priority first.
	    // Priority is a TEXT column, so ordering compares strings: "9" sorts ahead of "10". Each
	    // list entry keeps only the first three selected columns: image link, name and
	    // description.
	    Cursor cursor =  mDb.query(true, DATABASE_TABLE, new String[] {IMAGELINK, NAME, HOTELDESCRIPTION, EMAIL, PHONE}, LANGUAGECODE + "=? AND "+ HOTELID +"=?", new String[] {String.valueOf(HotelService.usrlang), String.valueOf(HotelService.usrhotelid)},null,null,PRIORITY + " DESC",null);
	     
	    int x=0;
	    if (cursor.moveToFirst()) {
	        do {
	        	String b1[] = {cursor.getString(0),cursor.getString(1),cursor.getString(2)};
	        	list.add(b1);
	        	x++;
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	
	
		return list;
	}		
	
	//Cursors method
	public Cursor getEntryDate() throws SQLException {

        // Returns the greatest modifiedat string by text order, limited to one row, positioned on
        // it; that is the latest date only when the stored values sort as text in date order.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT}, null, null, null, null, MODIFIEDAT + " DESC" , "1");
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }	
	
	//Cursors method
	public Cursor getEntryIdDate() throws SQLException {

        // Distinct modifiedat and onlineid pairs across the whole table, positioned on the first
        // pair.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT, ONLINEID}, null, null, null, null, null, null);
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }		
    
    //Return list of Strings
   	public List<String[]> selectFacilityid() {
   		
   		List<String[]> list = new ArrayList<String[]>();
   				
   	    // Distinct online ids for the current hotel in any language, by priority descending, so a
   	    // facility stored in two languages appears once; each entry is a one-element array.
   	    Cursor cursor =  mDb.query(true, DATABASE_TABLE, new String[] {ONLINEID}, HOTELID+ "=?", new String[] {String.valueOf(HotelService.usrhotelid)},null,null,PRIORITY + " DESC",null);
   	     
   	    int x=0;
   	    if (cursor.moveToFirst()) {
   	        do {
   	        	String b1[] = {cursor.getString(0)};
   	        	list.add(b1);
   	        	x++;
   	        } while (cursor.moveToNext());
   	    }
   	    cursor.close();
   	
   	
   		return list;
   	}	
    
	//Cursors method
	public Cursor getByHotelidLangFaciliity() {

	        // Finds one facility by the language, hotel and facility id in HotelService; appending
	        // "" to PRIORITY leaves an ascending order on that column. The cursor is positioned on
	        // the first match.
	        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {HOTELDESCRIPTION, IMAGELINK, NAME, EMAIL, PHONE}, LANGUAGECODE + "=? AND "+ HOTELID +"=? AND "+ ONLINEID +"=?", new String[] {String.valueOf(HotelService.usrlang), String.valueOf(HotelService.usrhotelid), String.valueOf(HotelService.usrfacility)},null,null,PRIORITY + "", null);
	        
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        
	        return mCursor;
	}	    	
    
    //Update Entry method
    public int updateEntry(String modifiedat, String state, String onlineid, String hotelid, String languagecode, String imagelink, String name, String hoteldescription, String priority, String email, String phone) {

    	// Rewrites all eleven columns on rows matching both onlineid and languagecode and returns
    	// how many changed; onlineid "5" with "en" alters only facility 5's English row, and the
    	// result is 0 when that language has no row.
    	ContentValues args = new ContentValues();
    	args.put(MODIFIEDAT, modifiedat);
    	args.put(STATE, state);
    	args.put(ONLINEID, onlineid);
    	args.put(HOTELID, hotelid);
    	args.put(LANGUAGECODE, languagecode);
    	args.put(IMAGELINK, imagelink);
    	args.put(NAME, name);
    	args.put(HOTELDESCRIPTION, hoteldescription);
    	args.put(PRIORITY, priority);
    	args.put(EMAIL, email);
    	args.put(PHONE, phone);
    	return mDb.update(DATABASE_TABLE, args, ONLINEID + "= ? AND " + LANGUAGECODE + "= ?", new String[] {onlineid, languagecode}) ;        
    } 
      
    //Delete all entries of the table
    public void deleteAll() {
    	// Empties the table but keeps it, unlike createEntryFirst, which drops and recreates it.
    	mDb.delete(DATABASE_TABLE,null,null);

    } 
	
}
