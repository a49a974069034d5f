/*
 * Creates and opens a single local SQLite database whose sixteen tables hold app, language, hotel,
 * room, offer, booking, social, point-of-interest, facility, message, activity and menu-label
 * records, every non-key column stored as TEXT. Constructing the adapter builds a DatabaseHelper,
 * which opens the file and runs the full set of CREATE TABLE IF NOT EXISTS statements straight
 * away. Callers then call open() to place the writable handle in the static db field, and close()
 * to release it through the helper. A private helper empties the tables in place.
 */
package gr.garrinia.telesilla.DataManipulators;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {

    /**
     * Application or activity context handed to the helper; it decides where the database file is
     * stored.
     */
    private final Context context;



    /**
     * File name passed to SQLiteOpenHelper; every adapter instance opens this same file.
     */
    public static final String DATABASE_NAME = "hotel3dsdb";
    /**
     * Version compared by SQLiteOpenHelper with the one stored in the file; a higher value makes
     * the helper call onUpgrade on open.
     */
    public static int DATABASE_VERSION = 1;
    /**
     * Table names are package-visible so other classes in this package can build queries against
     * them.
     */
    static final String TABLE_NAME_UPDATE = "UpdateTable";
    static final String TABLE_NAME_LANGUAGE = "Language";
    static final String TABLE_NAME_APPINFO = "AppInfo";
    static final String TABLE_NAME_HOTELINFO = "HotelInfo";
    static final String TABLE_NAME_HOTELINFOGALLERY = "HotelInfoGallery";
    static final String TABLE_NAME_ACCOMODATION = "Accomodation";
    static final String TABLE_NAME_ACCOMODATIONGALLERY = "AccomodationGallery";
    static final String TABLE_NAME_OFFERS = "Offers";
    static final String TABLE_NAME_BOOKING = "Booking";
    static final String TABLE_NAME_SOCIAL = "Social";
    static final String TABLE_NAME_POIS = "POIS";
    static final String TABLE_NAME_POISCATEGORIES = "POISCategories";
    static final String TABLE_NAME_FACILITIES = "Facilities";
    static final String TABLE_NAME_MESSAGES = "Messages";
    static final String TABLE_NAME_ACTIVITIES = "ActivitiesTable";
    static final String TABLE_NAME_MENUHEADER = "MenuHeader";

    /**
     * Each table has an autoincrement integer id, and every other column is TEXT, so numbers,
     * flags and coordinates are kept as strings. The IF NOT EXISTS clause makes every statement in
     * this class safe to run again on an existing database.
     */
    private static final String CREATE_TABLE_UPDATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_UPDATE
                    + " (id INTEGER PRIMARY KEY autoincrement, updateid TEXT, applicationtype TEXT);";

    private static final String CREATE_TABLE_LANGUAGE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LANGUAGE
                    +" (id INTEGER PRIMARY KEY autoincrement, modifiedAt TEXT, language_code TEXT, image_link TEXT);";

    private static final String CREATE_TABLE_APPINFO =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_APPINFO
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, type TEXT, imagelink TEXT, " +
                    "linktoadv TEXT, state TEXT, image_caption TEXT, enableadmob TEXT, admobpublisherid TEXT, pushpassword TEXT," +
                    " lookuserid TEXT, appname TEXT);";

    /**
     * Holds the hotel's contact details, description, coordinates as text, and a language column,
     * so one hotel can have a row for each language.
     */
    private static final String CREATE_TABLE_HOTELINFO =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HOTELINFO
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, hotelid TEXT, name TEXT," +
                    " address TEXT, phoneinternational TEXT, phonelocal TEXT, email TEXT, website TEXT, hoteldescription TEXT," +
                    " servicesamenities TEXT, longitude TEXT, latitude TEXT, reservationrequestform TEXT," +
                    " reservationrequestformemail TEXT, weather TEXT, weatherlink TEXT, language TEXT, priority TEXT," +
                    " imagelink TEXT, imagecaption TEXT);";

    /**
     * Only links a hotelid to one image per row, so a gallery of n images is n rows sharing the
     * same hotelid.
     */
    private static final String CREATE_TABLE_HOTELINFOGALLERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HOTELINFOGALLERY
                    + " (id INTEGER PRIMARY KEY autoincrement, hotelid TEXT, hotelimage TEXT);";

    private static final String CREATE_TABLE_ACCOMODATION =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACCOMODATION
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT," +
                    " languagecode TEXT, hoteldescription TEXT, servicesamenities TEXT, nameforapp TEXT, priority TEXT);";

    private static final String CREATE_TABLE_ACCOMODATIONGALLERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACCOMODATIONGALLERY
                    + " (id INTEGER PRIMARY KEY autoincrement, roomid TEXT, imagelink TEXT);";

    private static final String CREATE_TABLE_OFFERS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_OFFERS
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT," +
                    " languagecode TEXT, hoteldescription TEXT, priority TEXT, extrainfolink TEXT," +
                    " enableextrainfo TEXT, title TEXT);";

    private static final String CREATE_TABLE_BOOKING =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_BOOKING
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT," +
                    " bookinglink TEXT, imagelink TEXT, name TEXT, priority TEXT);";

    private static final String CREATE_TABLE_SOCIAL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SOCIAL
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT," +
                    " sociallink TEXT, imagelink TEXT, name TEXT, priority TEXT);";

    /**
     * The categoryid column here matches the categoryid column of POISCategories, which adds an
     * image for each category.
     */
    private static final String CREATE_TABLE_POIS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_POIS
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT," +
                    " latitude TEXT, longtitude TEXT, name TEXT, categoryid TEXT);";

    private static final String CREATE_TABLE_POISCATEGORIES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_POISCATEGORIES
                    + " (id INTEGER PRIMARY KEY autoincrement, categoryid TEXT, categoryimage TEXT);";

    private static final String CREATE_TABLE_FACILITIES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FACILITIES
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT," +
                    " languagecode TEXT, imagelink TEXT, name TEXT, hoteldescription TEXT, priority TEXT," +
                    " email TEXT, phone TEXT);";

    private static final String CREATE_TABLE_MESSAGES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MESSAGES
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, name TEXT," +
                    " message TEXT);";

    private static final String CREATE_TABLE_ACTIVITIES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACTIVITIES
                    + " (id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, state TEXT, onlineid TEXT, hotelid TEXT," +
                    " languagecode TEXT, hoteldescription TEXT, name TEXT, priority TEXT, imagelink TEXT," +
                    " email TEXT, phone TEXT);";

    /**
     * Unlike the other statements, this one has no space before the column list and no trailing
     * semicolon; SQLite still parses it, since a table name may be followed directly by "(". Each
     * row holds the menu captions for one languagecode.
     */
    private static final String CREATE_TABLE_MENUHEADER =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MENUHEADER
                    + "(id INTEGER PRIMARY KEY autoincrement, modifiedat TEXT, languagecode TEXT, home TEXT, " +
                    "hotelinformation TEXT, findus TEXT, contactus TEXT, photogallery TEXT, pointsofinterest TEXT, " +
                    "specialoffers TEXT, accommodation TEXT, socialnetworks TEXT, booking TEXT, activities TEXT, servicesamenities TEXT," +
                    " messages TEXT, facilities TEXT, weather TEXT, reservationrequestform TEXT, hotelselection TEXT" +
                    ")";




    /**
     * Owns the connection; both open() and close() go through it.
     */
    private DatabaseHelper DBHelper;

    /**
     * Static, so one handle is shared by every DBAdapter instance, and the latest open() call sets
     * it for all of them.
     */
    private static SQLiteDatabase db;

    /**
     * Building the helper already opens the database file and creates any missing tables, so this
     * constructor does disk I/O.
     */
    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Static nested class, so it holds no reference to the outer adapter and reaches the schema
     * only through the static constants.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // On a new file, getWritableDatabase() already calls onCreate once, and this explicit
            // call runs the statements a second time. Because each one uses IF NOT EXISTS, that
            // second run changes nothing. On an existing file at the same version, the helper does
            // not call onCreate itself, so this call is the step that adds any table still missing
            // from the file.
            onCreate(getWritableDatabase());
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // The statements run in this order with no transaction. If one of them throws, the
            // tables before it stay created and the ones after it are not.
            db.execSQL(CREATE_TABLE_UPDATE);
            db.execSQL(CREATE_TABLE_LANGUAGE);
            db.execSQL(CREATE_TABLE_APPINFO);
            db.execSQL(CREATE_TABLE_HOTELINFO);
            db.execSQL(CREATE_TABLE_HOTELINFOGALLERY);
            db.execSQL(CREATE_TABLE_ACCOMODATION);
            db.execSQL(CREATE_TABLE_ACCOMODATIONGALLERY);
            db.execSQL(CREATE_TABLE_OFFERS);
            db.execSQL(CREATE_TABLE_BOOKING);
            db.execSQL(CREATE_TABLE_SOCIAL);
            db.execSQL(CREATE_TABLE_POIS);
            db.execSQL(CREATE_TABLE_POISCATEGORIES);
            db.execSQL(CREATE_TABLE_FACILITIES);
            db.execSQL(CREATE_TABLE_MESSAGES);
            db.execSQL(CREATE_TABLE_ACTIVITIES);
            db.execSQL(CREATE_TABLE_MENUHEADER);
        }

        /**
         * Runs when the helper finds a stored version lower than DATABASE_VERSION.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Returns this so a call can be chained onto construction, for example new
     * DBAdapter(ctx).open().
     */
    public DBAdapter open() throws SQLException
    {
        // Getting the writable handle again from the helper returns its cached connection while
        // that connection is open.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        // Closes the helper's connection.
        DBHelper.close();
    }

    /**
     * Removes every row but keeps each table and its schema. Each CREATE after a DELETE does
     * nothing when the table already exists.
     */
    private static void deleteAllRows(SQLiteDatabase db) {
        //---deletes all rows---
        db.execSQL("DELETE FROM " + TABLE_NAME_UPDATE);
        // A DELETE without a WHERE clause leaves the autoincrement counters in sqlite_sequence
        // unchanged, so new ids continue after the old ones rather than starting again at 1.
        db.execSQL(CREATE_TABLE_UPDATE);
        db.execSQL("DELETE FROM " + TABLE_NAME_LANGUAGE);
        db.execSQL(CREATE_TABLE_LANGUAGE);
        db.execSQL("DELETE FROM " + TABLE_NAME_APPINFO);
        db.execSQL(CREATE_TABLE_APPINFO);
        db.execSQL("DELETE FROM " + TABLE_NAME_HOTELINFO);
        db.execSQL(CREATE_TABLE_HOTELINFO);
        db.execSQL("DELETE FROM " + TABLE_NAME_HOTELINFOGALLERY);
        db.execSQL(CREATE_TABLE_HOTELINFOGALLERY);
        db.execSQL("DELETE FROM " + TABLE_NAME_ACCOMODATION);
        db.execSQL(CREATE_TABLE_ACCOMODATION);
        db.execSQL("DELETE FROM " + TABLE_NAME_ACCOMODATIONGALLERY);
        db.execSQL(CREATE_TABLE_ACCOMODATIONGALLERY);
        db.execSQL("DELETE FROM " + TABLE_NAME_OFFERS);
        db.execSQL(CREATE_TABLE_OFFERS);
        db.execSQL("DELETE FROM " + TABLE_NAME_BOOKING);
        db.execSQL(CREATE_TABLE_BOOKING);
        db.execSQL("DELETE FROM " + TABLE_NAME_SOCIAL);
        db.execSQL(CREATE_TABLE_SOCIAL);
        db.execSQL("DELETE FROM " + TABLE_NAME_POIS);
        db.execSQL(CREATE_TABLE_POIS);
        db.execSQL("DELETE FROM " + TABLE_NAME_POISCATEGORIES);
        db.execSQL(CREATE_TABLE_POISCATEGORIES);
        db.execSQL("DELETE FROM " + TABLE_NAME_FACILITIES);
        db.execSQL(CREATE_TABLE_FACILITIES);
        db.execSQL("DELETE FROM " + TABLE_NAME_ACTIVITIES);
        db.execSQL(CREATE_TABLE_ACTIVITIES);
        db.execSQL("DELETE FROM " + TABLE_NAME_MENUHEADER);
        db.execSQL(CREATE_TABLE_MENUHEADER);
    }
}
