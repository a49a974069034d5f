/*
 * Stores and reads per-language hotel information in the HotelInfo table of the shared SQLite file
 * "hotel3dsdb": contact details, description, services, coordinates, weather and reservation-form
 * fields, priority and image link. Use follows construct, open(), any number of inserts, updates,
 * deletes or queries, then close(); open() sets the helper and writable database that every other
 * method relies on. The nested helper creates no tables, so HotelInfo must exist before use.
 * updateEntry and getEntryIdLang match a row on its hotel id together with its language, while
 * getByHotelidLang takes the hotel and language from static fields of HotelService.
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

public class HotelInfoDataManipulator {
	
	/**
	 * Column names used by every query; the same hotelid can appear once per language, which is
	 * why updates match on HOTELID and LANGUAGE together.
	 */
	public static final String ROW_ID = "id";
	public static final String MODIFIEDAT = "modifiedat";
	public static final String STATE = "state";
	public static final String HOTELID = "hotelid";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String PHONEINTERNATIONAL = "phoneinternational";
	public static final String PHONELOCAL = "phonelocal";
	public static final String EMAIL = "email";
	public static final String WEBSITE = "website";
	public static final String HOTELDESCRIPTION = "hoteldescription";
	public static final String SERVICESAMENITIES = "servicesamenities";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String RESERVATIONREQUESTFORM = "reservationrequestform";
	public static final String RESERVATIONREQUESTFORMEMAIL = "reservationrequestformemail";
	public static final String WEATHER = "weather";
	public static final String WEATHERLINK = "weatherlink";
	public static final String LANGUAGE = "language";
	public static final String PRIORITY = "priority";
	public static final String IMAGELINK = "imagelink";
	
    public static final String DATABASE_TABLE = "HotelInfo";

    private final Context mCtx;	
	/**
	 * Both remain null until open() runs, so calling close() or any query first fails on a null
	 * reference.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
    /**
     * Opens the same database file and version as the other manipulators, with empty onCreate and
     * onUpgrade, so it never creates the HotelInfo table.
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
	
    public HotelInfoDataManipulator(Context ctx) {
        this.mCtx = ctx;
    }    
    
    /**
     * getWritableDatabase opens or creates the file; returning this lets construction and opening
     * chain in one expression.
     */
    public HotelInfoDataManipulator open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();    
        return this;
    }	
    
    // Close the database.
    public void close() {
        // Closes through the helper created in open().
        mDbHelper.close();
    }	
	    	
	//Create entry on the existing table
    public long createEntry(String modifiedat, String state, String hotelid, String name, String address, String phoneinternational, String phonelocal, String email, String website, String hoteldescription, String serviciesamenities, String longitute, String latitude, String reservationrequestform, String reservationrequestformemail, String weather, String weatherink, String language, String priority, String imagelink) {
		
		// Maps the twenty arguments to columns in parameter order; serviciesamenities goes into
		// servicesamenities, longitute into longitude and weatherink into weatherlink. It appends
		// without checking for an existing hotel and language pair and returns the new row id, or
		// -1 on failure.
		ContentValues initialValues = new ContentValues();
		initialValues.put(MODIFIEDAT, modifiedat);		
        initialValues.put(STATE, state);
        initialValues.put(HOTELID, hotelid);
        initialValues.put(NAME, name);
        initialValues.put(ADDRESS, address);
		initialValues.put(PHONEINTERNATIONAL, phoneinternational);
		initialValues.put(PHONELOCAL, phonelocal);		
		initialValues.put(EMAIL, email);
		initialValues.put(WEBSITE, website);
		initialValues.put(HOTELDESCRIPTION, hoteldescription);
		initialValues.put(SERVICESAMENITIES, serviciesamenities);
		initialValues.put(LONGITUDE, longitute);
		initialValues.put(LATITUDE, latitude);
		initialValues.put(RESERVATIONREQUESTFORM, reservationrequestform);
		initialValues.put(RESERVATIONREQUESTFORMEMAIL, reservationrequestformemail);
		initialValues.put(WEATHER, weather);
		initialValues.put(WEATHERLINK, weatherink);
		initialValues.put(LANGUAGE, language);
		initialValues.put(PRIORITY, priority);
		initialValues.put(IMAGELINK, imagelink);
		
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
    //Check if a table exists
    boolean isTableExists(SQLiteDatabase db, String tableName) {

    	// Returns false without querying for a null name, a null database or a closed one;
    	// otherwise true when sqlite_master lists a table of exactly that name.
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
	
    //Delete entries based on the hotelid of the record
    public boolean deleteEntry(String hotelid) {

        // Deletes the rows of this hotel in every language; true when at least one row was
        // removed.
        return mDb.delete(DATABASE_TABLE, HOTELID + "=?", new String[] {String.valueOf(hotelid)}) > 0;
    } 	
    	
	//Return Cursors to all records
	public Cursor getAllEntries() {
		// Unpositioned cursor over twenty columns, id through priority; imagelink is not among
		// them, so index 19 is the priority.
		return mDb.query(DATABASE_TABLE, new String[] {ROW_ID, MODIFIEDAT, STATE, HOTELID, NAME, ADDRESS, PHONEINTERNATIONAL, PHONELOCAL, EMAIL, WEBSITE, HOTELDESCRIPTION, SERVICESAMENITIES, LONGITUDE, LATITUDE, RESERVATIONREQUESTFORM, RESERVATIONREQUESTFORMEMAIL, WEATHER, WEATHERLINK, LANGUAGE, PRIORITY}, null, null, null, null, null);
	}	
	
	//Return list of Strings
	public List<String[]> selectAll() {
	
		List<String[]> list = new ArrayList<String[]>();
	    // Each row becomes a 20-element String array in the same order as getAllEntries, index 0
	    // the id through index 19 the priority; an empty table gives an empty list, and the cursor
	    // is closed first.
	    Cursor cursor =  mDb.query(DATABASE_TABLE, new String[] {"id", MODIFIEDAT, STATE, HOTELID, NAME, ADDRESS, PHONEINTERNATIONAL, PHONELOCAL, EMAIL, WEBSITE, HOTELDESCRIPTION, SERVICESAMENITIES, LONGITUDE, LATITUDE, RESERVATIONREQUESTFORM, RESERVATIONREQUESTFORMEMAIL, WEATHER, WEATHERLINK, LANGUAGE, PRIORITY}, null,null,null,null,null);
	     
	    int x=0;
	    if (cursor.moveToFirst()) {
	        do {
	        	String b1[] = {cursor.getString(0),cursor.getString(1
	        			),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
	        			cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),cursor.getString(11),
	        			cursor.getString(12),cursor.getString(13),cursor.getString(14),cursor.getString(15),cursor.getString(16),
	        			cursor.getString(17),cursor.getString(18),cursor.getString(19)};
	        	list.add(b1);
	        	x++;
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	
	    return list;
	}	
	
	//Cursors method
	 public Cursor getByHotelidLang() {
		 	
	        // Distinct rows for the current HotelService.usrlang and usrhotelid with eighteen
	        // columns, hotelid first and imagelink last, omitting id, modifiedat and state; there
	        // is no ordering, and the cursor is positioned on the first row.
	        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {HOTELID, NAME, ADDRESS, PHONEINTERNATIONAL, PHONELOCAL, EMAIL, WEBSITE, HOTELDESCRIPTION, SERVICESAMENITIES, LONGITUDE, LATITUDE, RESERVATIONREQUESTFORM, RESERVATIONREQUESTFORMEMAIL, WEATHER, WEATHERLINK, LANGUAGE, PRIORITY, IMAGELINK}, LANGUAGE + "=? AND "+ HOTELID +"=?", new String[] {String.valueOf(HotelService.usrlang), String.valueOf(HotelService.usrhotelid)},null,null,null,null);
	        
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        
	        return mCursor;
	 }
    
    //Cursors method
    public Cursor getEntry(long rowId) throws SQLException {

        // Lookup by autoincrement id; the cursor sits on the match, or past the end when the id is
        // absent, and the caller must close it.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {ROW_ID, MODIFIEDAT, STATE, HOTELID, NAME, ADDRESS, PHONEINTERNATIONAL, PHONELOCAL, EMAIL, WEBSITE, HOTELDESCRIPTION, SERVICESAMENITIES, LONGITUDE, LATITUDE, RESERVATIONREQUESTFORM, RESERVATIONREQUESTFORMEMAIL, WEATHER, WEATHERLINK, LANGUAGE, PRIORITY}, ROW_ID + "=" + rowId, null, null, null, null, null);
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }    

	 //Cursors method
	 public Cursor getEntryDate() throws SQLException {

	        // Greatest modifiedat string by text order, one row at most, positioned on it; it is
	        // the newest date only if stored values sort as text in date order.
	        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT}, null, null, null, null, MODIFIEDAT + " DESC" , "1");
	        
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        
	        return mCursor;
	 }    
    
    //Cursors method
    public Cursor getEntryIdDate() throws SQLException {

        // Distinct modifiedat and hotelid pairs over all rows, positioned on the first.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {MODIFIEDAT, HOTELID}, null, null, null, null, null, null);
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }	  		
	 
	 //Cursors method
	 public Cursor getEntryHotelidName() throws SQLException {

	        // Distinct hotelid and name pairs, so a hotel whose name differs between languages
	        // appears once per distinct name.
	        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {HOTELID, NAME}, null, null, null, null, null, null);
	        
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        
	        return mCursor;
	 }	
	 
	 //Return list of Strings method
	 public List<String[]> selectHotelidName() {
			
			List<String[]> list = new ArrayList<String[]>();
		    // Grouping by hotelid gives one entry per hotel, ordered by priority descending as
		    // text; for a hotel with several language rows, SQLite takes the name from one of that
		    // hotel's rows rather than a chosen language.
		    Cursor cursor =  mDb.query(true, DATABASE_TABLE, new String[] {HOTELID, NAME}, null, null, HOTELID, null, PRIORITY + " DESC", null);
		     
		    int x=0;
		    if (cursor.moveToFirst()) {
		        do {
		        	String b1[] = {cursor.getString(0),cursor.getString(1)};
		        	list.add(b1);
		        	x++;
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		
		
			return list;
		}   
	    
	    //Update Entry method
	    public int updateEntry(String modifiedat, String state, String hotelid, String name, String address, String phoneinternational, String phonelocal, String email, String website, String hoteldescription, String serviciesamenities, String longitute, String latitude, String reservationrequestform, String reservationrequestformemail, String weather, String weatherink, String language, String priority, String imagelink) {

	    	// Rewrites every column on the rows matching both hotelid and language and returns the
	    	// count changed; hotelid "3" with language "el" touches only that row, and a language
	    	// not yet stored gives 0.
	    	ContentValues args = new ContentValues();
	    	args.put(MODIFIEDAT, modifiedat);
	    	args.put(STATE, state);
	    	args.put(HOTELID, hotelid);
	    	args.put(NAME, name);
	    	args.put(ADDRESS, address);
	    	args.put(PHONEINTERNATIONAL, phoneinternational);
	    	args.put(PHONELOCAL, phonelocal);
	    	args.put(EMAIL, email);
	    	args.put(WEBSITE, website);
	    	args.put(HOTELDESCRIPTION, hoteldescription);
	    	args.put(SERVICESAMENITIES, serviciesamenities);
	    	args.put(LONGITUDE, longitute);
	    	args.put(LATITUDE, latitude);		    	
	    	args.put(RESERVATIONREQUESTFORM, reservationrequestform);
	    	args.put(RESERVATIONREQUESTFORMEMAIL, reservationrequestformemail);
	    	args.put(WEATHER, weather);
	    	args.put(WEATHERLINK, weatherink);
	    	args.put(LANGUAGE, language);
	    	args.put(PRIORITY, priority);
	    	args.put(IMAGELINK, imagelink);
	    	return mDb.update(DATABASE_TABLE, args, HOTELID + "= ? AND " + LANGUAGE + "= ?", new String[] {hotelid, language}) ;        
	    }
	    
	    //Check if a languagecode of a specific onlineid exist method 
	    public Boolean getEntryIdLang(String onlineid, String languagecode) throws SQLException {

	    	//cursor.moveToFirst() return true if exist
	        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {LANGUAGE}, HOTELID + "=? AND " + LANGUAGE + "=?", new String[] {String.valueOf(onlineid), String.valueOf(languagecode)}, null, null, null, null);
	        
	        // The first argument is compared against HOTELID and the second against LANGUAGE;
	        // ("3", "en") is true once hotel 3 has an English row. The cursor is closed before
	        // returning.
	        Boolean hasLanguage;
	        
	        if (mCursor != null) {
	        	if(mCursor.moveToFirst()){
	        		hasLanguage = true;
	        	}
	        	else
	        	{
	        		hasLanguage = false;
	        	}
	        	mCursor.close();
	        }else
	        {
	        	hasLanguage = false;
	        }
	        
	        return hasLanguage;
	    }	    
	    
	    //Delete all entries of the table
	    public void deleteAll() {
	    	// Removes all rows but keeps the table in place.
	    	mDb.delete(DATABASE_TABLE,null,null);

	    }	
	    
}
