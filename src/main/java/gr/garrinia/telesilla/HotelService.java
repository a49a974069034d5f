/*
 * Loads the app's locally stored content into static fields when the service starts, then serves
 * it to screens through static methods that open a data manipulator, copy rows into arrays or menu
 * objects and close it again. onCreate must run first because every static reader uses mInstance
 * as its Context. onStartCommand fills the arrays that getMenuHeaderLang later reads (language
 * codes, hotel names, application type, gallery count). getHotelInfo fills the hi_ fields that
 * decide which menu entries appear. Messages are synced by callMessages, which posts the known
 * message ids to a server and applies the reply on a background thread; refreshMsg repeats it
 * hourly.
 */
package gr.garrinia.telesilla;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import gr.garrinia.telesilla.DataManipulators.AccomodationDataManipulator;
import gr.garrinia.telesilla.DataManipulators.AccomodationGalleryDataManipulator;
import gr.garrinia.telesilla.DataManipulators.ActivitiesDataManipulator;
import gr.garrinia.telesilla.DataManipulators.AppInfoDataManipulator;
import gr.garrinia.telesilla.DataManipulators.BookingDataManipulator;
import gr.garrinia.telesilla.DataManipulators.DBAdapter;
import gr.garrinia.telesilla.DataManipulators.FacilitiesDataManipulator;
import gr.garrinia.telesilla.DataManipulators.HotelInfoDataManipulator;
import gr.garrinia.telesilla.DataManipulators.HotelInfoGalleryDataManipulator;
import gr.garrinia.telesilla.DataManipulators.LanguageDataManipulator;
import gr.garrinia.telesilla.DataManipulators.MenuHeaderDataManipulator;
import gr.garrinia.telesilla.DataManipulators.MessagesDataManipulator;
import gr.garrinia.telesilla.DataManipulators.OffersDataManipulator;
import gr.garrinia.telesilla.DataManipulators.POISCategoriesDataManipulator;
import gr.garrinia.telesilla.DataManipulators.POISDataManipulator;
import gr.garrinia.telesilla.DataManipulators.SocialDataManipulator;
import gr.garrinia.telesilla.DataManipulators.UpdateDataManipulator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's API-level warnings for the class; the one version-dependent flag in
 * callMessages is guarded by an explicit SDK_INT check.
 */
@SuppressLint("NewApi")
public class HotelService extends Service {
	
	/**
	 * Menu labels read by getMenuHeaderLang. Each menu builder replaces a null or "take3dsenglish"
	 * label with an English default and writes that default back into the field.
	 */
	public static String men_home,men_hotelselection,men_hotelinformation,men_findus,men_contactus,men_photogallery,men_pois;
    public static String  men_specialoffers,men_accomodation,men_socialnetworks,men_booking,men_activities,men_servicesamenities;
    public static String  men_messages,men_facilities,men_weather,men_reservationform;
    /**
     * Fields for the current hotel and language, set by getHotelInfo. When no row matches they
     * keep their previous values. getMenuHeaderLang reads them to decide whether Hotel
     * Information, Find Us, Contact Us, Weather and the reservation form appear.
     */
    public static String hi_hotelid,hi_name,hi_address,hi_phoneinternational,hi_phonelocal,hi_email,hi_website,hi_hoteldescription,hi_servicesamenities;
    public static String hi_longitude,hi_latitude,hi_reservationrequestform,hi_reservationrequestformemail,hi_weather,hi_weatherlink,hi_priority,hi_imagelink;
    /**
     * The acc_ fields are set by getAccomodation, the act_ fields by getActivities and the fac_
     * fields by getFacilities. Each holds one row for the current selection.
     */
    public static String acc_hoteldescription,acc_servicesamenities,acc_name2;
    public static String act_hoteldescription,act_imagelink,act_name2,act_email,act_phone;
    public static String fac_hoteldescription,fac_imagelink,fac_name2,fac_email,fac_phone;
    /**
     * User choices written by the static setters below.
     */
    public static String usrlang, usrroom, usrlangholder,usrhotelid,usractivity,usrfacility,currentFragment,activeFragment;
    /**
     * Lists and arrays rebuilt by each menu builder and id getter. Each array has one slot per
     * fetched row, in row order, including rows that were left out of a menu.
     */
    public static List<String[]> hotelimagelist,accomodimagelist;
    public static String[] acc_name, boo_bookinglink, boo_imagelink, boo_name, soc_sociallink, soc_name, soc_imagelink, hig_hotelimage,accg_hotelimage,act_name,fac_name,act_onlineid;
    public static String[] fac_onlineid,acc_roomid;
    /**
     * newMsgHolder receives the cumulative msgcount at the end of a successful sync.
     */
    public static int newMsgHolder,usrMsg;
    /**
     * Replaced by a new Timer on each refreshMsg call.
     */
    public static Timer msgTimer;
    /**
     * Set back to true when a sync fails on the network or after the messages screen is
     * relaunched.
     */
    public static Boolean checkRefreshPressed = true;
    public static ArrayList<String> imagesArrayHolder = new ArrayList<String>();
    static Context context;
    DBAdapter DBAd;
    /**
     * Only startUp gets an initial value here. The other three stay null until assigned, so
     * getHotelType returns null before onStartCommand finds an application-type row.
     */
    static String langSelected,appdomain,hoteltype,startUp = new String();
	/**
	 * Arrays filled in onStartCommand; the ones built from the same rows share indices.
	 */
	static String[] galHolder, imageHolder,bg_caption,gal_caption,langHolder, langCode, roomid,hotelname,hotelid;
	static List<String[]> bg, gal, lang, poislist, hotellist, accomodlist,accgallist;
	static List<String[]> sociallist,bookinglist,inapp,activitieslist,facilitieslist;
    static String[] msg_onlineid,msg_modified,msg_name,msg_message,offersdesc,inappImgHolder,inappLink;
    /**
     * Row counters used while filling the arrays. galcount ends as the number of real gallery
     * images, and getMenuHeaderLang checks it.
     */
    static int bgcount, galcount, langcount, roomcount, offerscount = 0,hotelcount,inappcount,poiscount;
	static HotelInfoGalleryDataManipulator hotelInfoGalleryDM;
	static POISCategoriesDataManipulator poisCategoriesDM;
	static ActivitiesDataManipulator activitiesDM;
	static MessagesDataManipulator messagesDM;
	static POISDataManipulator poisDM;
	AppInfoDataManipulator appInfoDM;
	static HotelInfoDataManipulator hotelInfoDM;
	static BookingDataManipulator bookingDM;
	UpdateDataManipulator updateDM;
	LanguageDataManipulator languageDM;
	static MenuHeaderDataManipulator menuHeaderDM;
	static AccomodationDataManipulator accomodationDM;
	static AccomodationGalleryDataManipulator accomodationGalleryDM;
	static OffersDataManipulator offersDM;
	static FacilitiesDataManipulator facilitiesDM;
	static Cursor menuheaderlist;
	Cursor startupadv = null,hottype = null;
    static HashMap<String, String> poisimglist;
    /**
     * Set in onCreate. Static methods that pass it as a Context fail if they are called before the
     * service exists.
     */
    private static HotelService mInstance = null;
    static InputStream inStream;
    public static String app_enableAdMob, app_adMobPublisherId;
    public static String[] po_onlineid,po_latitude,po_longitude,po_name,po_categoryid;
    public static String[] pog_categ_id,pog_categ_image;
    static SocialDataManipulator socialDM;
    /**
     * One HTTP client shared by every sync. The request, response and entity are static too, so
     * syncs running at the same time write the same fields.
     */
    static final DefaultHttpClient hcMessages = new DefaultHttpClient();
    static HttpPost postHttpMessages;
    static HttpResponse responseMessages;
    static HttpEntity entityMessages;
    static List<NameValuePair> nameValuePairsMessages;
    /**
     * When true, a finished sync relaunches MessagesActivity so it shows the new table contents.
     */
    public static Boolean messagesUi = false;
    /**
     * Counts messages created by syncs. It is never reset in this class, so it accumulates across
     * syncs for the life of the process.
     */
    static int msgcount = 0;
    static String defaultAppName;
    
    /**
     * Stores the instance so the static methods can use it as their Context.
     */
    @Override
    public void onCreate() {
        mInstance = this;
    }
    
    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Copies the app-info, language, hotel, room and application-type rows into static arrays each
     * time the service is started. It opens and closes each manipulator in turn. START_STICKY asks
     * the system to restart the service after it is killed, which reloads these arrays.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    DBAd = new DBAdapter(this);
    //APPINFO
    appInfoDM = new AppInfoDataManipulator(this);
    appInfoDM.open();
    startupadv = appInfoDM.getStartUpAdv();
        // startUp is set only when a startup advert row exists. Otherwise it keeps its earlier value.
        if (startupadv!= null && startupadv.getCount() > 0) {
            startUp = startupadv.getString(startupadv.getColumnIndex("imagelink"));
        }
        startupadv.close();
	// Background rows: column 3 is the image link and column 6 the caption. imageHolder and
	// bg_caption stay index-aligned.
	bg = appInfoDM.selectBg();
	        imageHolder = new String[bg.size()];
	        bg_caption = new String[bg.size()];
	        bgcount = 0;
	        for (String dinc[] : bg) {
	            imageHolder[bgcount] = dinc[3];
	            bg_caption[bgcount] = dinc[6];
	            bgcount++;
	        }
	// galcount advances only for rows that are not "take3dsenglish", so the next row overwrites a
	// skipped slot. For rows [a, take3dsenglish, b] the array ends as [a, b, null] with galcount
	// 2. Only the first galcount entries are real images.
	gal = appInfoDM.selectGall();
        galHolder = new String[gal.size()];
        galcount = 0;
        for (String dinc[] : gal) {
            galHolder[galcount] = dinc[3];
            if (!galHolder[galcount].equals("take3dsenglish")) {galcount++;}
        }
    // In-app adverts: column 3 is the image and column 4 its link, stored at matching indices.
    inapp = appInfoDM.selectInAppAds();
        inappImgHolder = new String[inapp.size()];
        inappLink = new String[inapp.size()];
        inappcount= 0;
        for (String dinc[] : inapp) {
            inappImgHolder[inappcount] = dinc[3];
            inappLink[inappcount] = dinc[4];
            inappcount++;
        }
        // The AdMob settings are set only when a row exists; otherwise they keep whatever they
        // held before.
        Cursor c = appInfoDM.getAdMob();
        if (c!= null && c.getCount() > 0) {
            app_enableAdMob = c.getString(c.getColumnIndex("enableadmob"));
            app_adMobPublisherId = c.getString(c.getColumnIndex("admobpublisherid"));
        }
        c.close();
    appInfoDM.close();
    //LANGUAGE

    languageDM = new LanguageDataManipulator(this);
    languageDM.open();
    lang = languageDM.selectAll();
        langHolder = new String[lang.size()];
        langCode = new String[lang.size()];
        langcount = 0;
        for (String dinc[] : lang) {
            langCode[langcount] = dinc[2];
            langHolder[langcount] = dinc[3];
            langcount++;
        }
    languageDM.close();
    //HOTELINFO
    hotelInfoDM = new HotelInfoDataManipulator(this);
    hotelInfoDM.open();
        hotellist = hotelInfoDM.selectHotelidName();
        hotelname = new String[hotellist.size()];
        hotelid = new String[hotellist.size()];
        hotelcount = 0;
            for (String dinc[] : hotellist) {
            hotelname[hotelcount] = dinc[1];
            hotelid[hotelcount] = dinc[0];
                hotelcount++;
        }
    hotelInfoDM.close();
    //GALLERY
    accomodationGalleryDM = new AccomodationGalleryDataManipulator(this);
    accomodationGalleryDM.open();
        accgallist = accomodationGalleryDM.selectRoomid();
        roomid = new String[accgallist.size()];
            roomcount = 0;
        for (String dinc[] : accgallist) {
            roomid[roomcount] = dinc[0];
            roomcount++;
        }
    accomodationGalleryDM.close();
    //APPLICATION TYPE
    updateDM = new UpdateDataManipulator(this);
            updateDM.open();
            hottype = updateDM.getEntry();
            if (hottype!= null && hottype.getCount() > 0) {
                hoteltype = hottype.getString(hottype.getColumnIndex("applicationtype"));
            }
            hottype.close();
    updateDM.close();
    return START_STICKY;
    }
    /**
     * Returns null until onCreate has run.
     */
    public static HotelService getInstance(){
    	return mInstance;
    }
    /**
     * These getters return the field arrays themselves, so a caller that edits an element changes
     * the shared data.
     */
    public static String getStartUp() {
        return startUp;
    }
    public static String[] getBgLink() {
    	return imageHolder;
    }
    public static String[] getBgCaption() {
    	return bg_caption;
    }
    public static String[] getLangCode() {
    	return langCode;
    }
    public static String[] getLangHolder() {
    	return langHolder;
    }
    public static void setMsgHolder(int msgHold)
    {
    	newMsgHolder = msgHold;
    }
    public static int getMsgHolder()
    {
    	return newMsgHolder;
    }
    /**
     * The parameter shadows the static field langSelected. Only usrlang is written, and the field
     * langSelected is left untouched.
     */
    public static void setLangChoice(String langSelected)
    {
    	usrlang = langSelected;
    }
    public static void setLangChoiceHolder(String langHolderSelected)
    {
    	usrlangholder = langHolderSelected;
    }
    public static void setHotelIdChoice(String hotelidSelected)
    {
    	usrhotelid = hotelidSelected;
    }
    public static void setRoomIdChoice(String roomSelected)
    {
    	usrroom = roomSelected;
    }
    public static void setActivityChoice(String activitySelected)
    {
    	usractivity = activitySelected;
    }
    public static void setFacilityChoice(String facilitySelected)
    {
    	usrfacility = facilitySelected;
    }

    public static String[] getHotelId() {
        return hotelid;
    }
    public static String[] getHotelName() {
        return hotelname;
    }
    public static String getHotelType() {
        return hoteltype;
    }

    //GETTING VIA LANG-ID HOTELINFORMATION
    public static void getHotelInfo()
    {
     hotelInfoDM = new HotelInfoDataManipulator(mInstance);
     hotelInfoDM.open();
    Cursor c = hotelInfoDM.getByHotelidLang();
    if (c!= null && c.getCount() > 0) {
        hi_hotelid= c.getString(c.getColumnIndex("hotelid"));
        hi_name= c.getString(c.getColumnIndex("name"));
        hi_address= c.getString(c.getColumnIndex("address"));
        hi_phoneinternational= c.getString(c.getColumnIndex("phoneinternational"));
        hi_phonelocal= c.getString(c.getColumnIndex("phonelocal"));
        hi_email= c.getString(c.getColumnIndex("email"));
        hi_website= c.getString(c.getColumnIndex("website"));
        hi_hoteldescription = c.getString(c.getColumnIndex("hoteldescription"));
        hi_servicesamenities = c.getString(c.getColumnIndex("servicesamenities"));
        hi_longitude= c.getString(c.getColumnIndex("longitude"));
        hi_latitude= c.getString(c.getColumnIndex("latitude"));
        hi_reservationrequestform= c.getString(c.getColumnIndex("reservationrequestform"));
        hi_reservationrequestformemail= c.getString(c.getColumnIndex("reservationrequestformemail"));
        hi_weather= c.getString(c.getColumnIndex("weather"));
        hi_weatherlink= c.getString(c.getColumnIndex("weatherlink"));
        hi_priority= c.getString(c.getColumnIndex("priority"));
        hi_imagelink= c.getString(c.getColumnIndex("imagelink"));
     }
    c.close();
    hotelInfoDM.close();
    }

    //GETTING VIA LANG-ID ACCOMODATION MENU
    public static Parent getAccomodationMenu()
    {
        Parent parent;
    final ArrayList<String> arrayChildren = new ArrayList<String>();
    parent = new Parent();
    	if ( men_accomodation == null || men_accomodation.equals("take3dsenglish")) {men_accomodation = "Accomodation";}
    parent.setTitle(men_accomodation);
    	
     accomodationDM = new AccomodationDataManipulator(mInstance);
    accomodationDM.open();
    accomodlist = accomodationDM.getByHotelidLang();
        acc_name = new String[accomodlist.size()];
        String[] acc_desc = new String[accomodlist.size()];
        String[] acc_serv = new String[accomodlist.size()];
        int accomodcount = 0;
        for (String dinc[] : accomodlist) {
        	acc_desc[accomodcount] = dinc[0];
       		acc_serv[accomodcount] = dinc[1];
            acc_name[accomodcount] = dinc[2];

            if (!acc_desc[accomodcount].equals("take3dsenglish") || !acc_serv[accomodcount].equals("take3dsenglish")) {
            	if (acc_name[accomodcount].equals("take3dsenglish")) {acc_name[accomodcount] = "Room";}
            	arrayChildren.add(acc_name[accomodcount]);
            }
            accomodcount++;
     	}
    parent.setArrayChildren(arrayChildren);
    accomodationDM.close();
    if (arrayChildren.isEmpty()) {
    	parent = null;
    }
    return parent;
    }

    /**
     * Builds the social-networks submenu from columns link 0, image 1 and name 2. A row is listed
     * only when its link is not "take3dsenglish", and a placeholder name becomes "Social Network".
     * Returns null when nothing is listed.
     */
    public static Parent getSocialNetworks()
    {
        Parent parent;
	final ArrayList<String> arrayChildren = new ArrayList<String>();
	parent = new Parent();
      if (men_socialnetworks == null || men_socialnetworks.equals("take3dsenglish")) {men_socialnetworks = "Social Networks";}
	parent.setTitle(men_socialnetworks);

     socialDM = new SocialDataManipulator(mInstance);
	socialDM.open();
	sociallist = socialDM.getByHotelid();
        soc_sociallink = new String[sociallist.size()];
        soc_imagelink = new String[sociallist.size()];
        soc_name = new String[sociallist.size()];
        int socialcount = 0;
        for (String dinc[] : sociallist) {
        	soc_sociallink[socialcount] = dinc[0];
            soc_imagelink[socialcount] = dinc[1];
            soc_name[socialcount] = dinc[2];

            if (soc_name[socialcount].equals("take3dsenglish")) {soc_name[socialcount] = "Social Network";}

               if ( !soc_sociallink[socialcount].equals("take3dsenglish") && soc_sociallink != null) {
            	arrayChildren.add(soc_name[socialcount]);
            }
            socialcount++;
     	}
	parent.setArrayChildren(arrayChildren);
	socialDM.close();
	if (arrayChildren.isEmpty()) {
    	parent = null;
    }
	return parent;
    }

    /**
     * Builds the booking submenu from columns link 0, image 1, name 2 and online id 3. A row is
     * listed only when its link is not "take3dsenglish", and a placeholder name becomes "Booking".
     * boo_onlineid is local and is discarded when the method returns. Returns null when nothing is
     * listed.
     */
    public static Parent getBooking()
    {
    final ArrayList<String> arrayChildren = new ArrayList<String>();
      Parent parent = new Parent();
    	if (men_booking == null || men_booking.equals("take3dsenglish")) {men_booking = "Booking";}
    parent.setTitle(men_booking);	
    	
     bookingDM = new BookingDataManipulator(mInstance);
    bookingDM.open();
    bookinglist = bookingDM.getByHotelid();
            boo_bookinglink = new String[bookinglist.size()];
            boo_imagelink = new String[bookinglist.size()];
            boo_name = new String[bookinglist.size()];
            String [] boo_onlineid = new String[bookinglist.size()];
            int bookingcount = 0;
            for (String dinc[] : bookinglist) {
            	boo_bookinglink[bookingcount] = dinc[0];
                boo_imagelink[bookingcount] = dinc[1];
                boo_name[bookingcount] = dinc[2];
                boo_onlineid[bookingcount] = dinc[3];
                
              if (boo_name[bookingcount].equals("take3dsenglish")) {boo_name[bookingcount] = "Booking";}
                if (!boo_bookinglink[bookingcount].equals("take3dsenglish") && boo_bookinglink[bookingcount] != null) {
                    arrayChildren.add(boo_name[bookingcount]);
                }
                bookingcount++;
            }
    parent.setArrayChildren(arrayChildren);
    bookingDM.close();
    if (arrayChildren.isEmpty()) {
    	parent = null;
    }
    return parent;
    }

    /**
     * Builds the activities submenu with description in column 0 and name in column 1. A row
     * counts when either column is real, and a placeholder name becomes "Activity". Returns null
     * when nothing is listed.
     */
    public static Parent getActivitiesMenu()
    {
      Parent parent;
    	final ArrayList<String> arrayChildren = new ArrayList<String>();
    	parent = new Parent();
    	if (men_activities == null || men_activities.equals("take3dsenglish")) {men_activities = "Activities";}
    	parent.setTitle(men_activities);	
    	
    	activitiesDM = new ActivitiesDataManipulator(mInstance);
    	activitiesDM.open();
    activitieslist = activitiesDM.getByHotelidLang();
            act_name = new String[activitieslist.size()];
            String[] act_desc = new String[activitieslist.size()];
            int activitiescount = 0;
            for (String dinc[] : activitieslist) {
            	act_desc[activitiescount] = dinc[0];
                act_name[activitiescount] = dinc[1];
                if (!act_desc[activitiescount].equals("take3dsenglish") || !act_name[activitiescount].equals("take3dsenglish")) {
                    if (act_name[activitiescount].equals("take3dsenglish")) {act_name[activitiescount] = "Activity";}
                    arrayChildren.add(act_name[activitiescount]);
                }
                activitiescount++;
            }
    parent.setArrayChildren(arrayChildren);
    activitiesDM.close();
    if (arrayChildren.isEmpty()) {
    	parent = null;
    }
    return parent;
    }

    /**
     * Column order differs from the activities menu: name is column 1 and description column 2. A
     * row counts when either is real, and a placeholder name becomes "Facility". Returns null when
     * nothing is listed.
     */
    public static Parent getFacilitiesMenu()
    {
        Parent parent;
    	final ArrayList<String> arrayChildren = new ArrayList<String>();
    	parent = new Parent();
    	if (men_facilities == null || men_facilities.equals("take3dsenglish")) {men_facilities = "Facilities";}
    	parent.setTitle(men_facilities);	
    	
     facilitiesDM = new FacilitiesDataManipulator(mInstance);
    facilitiesDM.open();
    facilitieslist = facilitiesDM.getByHotelidLang();
            fac_name = new String[facilitieslist.size()];
            String[] fac_desc = new String[facilitieslist.size()];
            int facilitiescount = 0;
            for (String dinc[] : facilitieslist) {
            	fac_name[facilitiescount] = dinc[1];
                fac_desc[facilitiescount] = dinc[2];
                if (!fac_desc[facilitiescount].equals("take3dsenglish") || !fac_name[facilitiescount].equals("take3dsenglish")) {
                    if (fac_name[facilitiescount].equals("take3dsenglish")) {fac_name[facilitiescount] = "Facility";}
                    arrayChildren.add(fac_name[facilitiescount]);
                }
                facilitiescount++;
            }
    parent.setArrayChildren(arrayChildren);
    facilitiesDM.close();
    if (arrayChildren.isEmpty()) {
    	parent = null;
    }
    return parent;
    }

    //HOTELINFORMATION GALLERY
    public static String[] getHotelInformationGallery()
    {
     hotelInfoGalleryDM = new HotelInfoGalleryDataManipulator(mInstance);
    hotelInfoGalleryDM.open();
    hotelimagelist = hotelInfoGalleryDM.getByHotelid();
    hig_hotelimage = new String[hotelimagelist.size()];
            int hotelgallerycount = 0;
            for (String dinc[] : hotelimagelist) {
                hig_hotelimage[hotelgallerycount] = dinc[0];
                hotelgallerycount++;
            }
    hotelInfoGalleryDM.close();
    return hig_hotelimage;
    }

    //ACCOMODATION LIST
    public static void getAccomodation()
    {
    accomodationDM = new AccomodationDataManipulator(mInstance);
    accomodationDM.open();
    if (accomodationDM.getByHotelidLangRoom()!= null && accomodationDM.getByHotelidLangRoom().getCount() > 0) {
            Cursor c = accomodationDM.getByHotelidLangRoom();
            acc_hoteldescription = c.getString(c.getColumnIndex("hoteldescription"));
            acc_servicesamenities = c.getString(c.getColumnIndex("servicesamenities"));
            acc_name2 = c.getString(c.getColumnIndex("nameforapp"));

            if (acc_name2.equals("take3dsenglish")) {acc_name2 = "Room";}
            c.close();
        }
    accomodationDM.close();
    }

    /**
     * Returns column 0 of the gallery rows for the selected room. accomodimagelist is shared with
     * getRoomIds, so it holds whichever list was fetched last.
     */
    public static String[] getAccomodationImageByRoom()
    {
    accomodationGalleryDM = new AccomodationGalleryDataManipulator(mInstance);
    accomodationGalleryDM.open();
    accomodimagelist = accomodationGalleryDM.getGalleryByRoomid();
    accg_hotelimage = new String[accomodimagelist.size()];
            int accomodgallerycount = 0;
            for (String dinc[] : accomodimagelist) {
                accg_hotelimage[accomodgallerycount] = dinc[0];
                accomodgallerycount++;
            }
    accomodationGalleryDM.close();
    return accg_hotelimage;
    }

    /**
     * Returns the room ids of the current hotel from column 0. They are also stored in acc_roomid,
     * and accomodimagelist is overwritten with the id rows.
     */
    public static String[] getRoomIds()
    {
    accomodationDM = new AccomodationDataManipulator(mInstance);
    accomodationDM.open();
    accomodimagelist = accomodationDM.selectRoomidsByHotel();
    acc_roomid = new String[accomodimagelist.size()];
            int accomodcount = 0;
            for (String dinc[] : accomodimagelist) {
                acc_roomid[accomodcount] = dinc[0];
                accomodcount++;
            }
    accomodationDM.close();
    return acc_roomid;
    }

    /**
     * Returns activity ids from column 0 and stores them in act_onlineid. This overwrites
     * activitieslist, which getActivitiesMenu also writes.
     */
    public static String[] getActivityIds()
    {
    activitiesDM = new ActivitiesDataManipulator(mInstance);
    activitiesDM.open();
    activitieslist = activitiesDM.selectActivityid();
        act_onlineid = new String[activitieslist.size()];
            int actcount = 0;
            for (String dinc[] : activitieslist) {
                act_onlineid[actcount] = dinc[0];
                actcount++;
            }
    activitiesDM.close();
    return act_onlineid;
    }

    /**
     * Returns facility ids from column 0 and stores them in fac_onlineid. This overwrites
     * facilitieslist, which getFacilitiesMenu also writes.
     */
    public static String[] getFacilityIds()
    {
    facilitiesDM = new FacilitiesDataManipulator(mInstance);
    facilitiesDM.open();
    facilitieslist = facilitiesDM.selectFacilityid();
        fac_onlineid = new String[facilitieslist.size()];
        int facilcount = 0;
            for (String dinc[] : facilitieslist) {
                fac_onlineid[facilcount] = dinc[0];
                facilcount++;
            }
    facilitiesDM.close();
    return fac_onlineid;
    }

    /**
     * Fills the act_ fields for the selected activity and replaces a placeholder name with
     * "Activity". They keep their earlier values when no row comes back.
     */
    public static void getActivities()
    {
    activitiesDM = new ActivitiesDataManipulator(mInstance);
    activitiesDM.open();
    if (activitiesDM.getByHotelidLangActivity()!= null && activitiesDM.getByHotelidLangActivity().getCount() > 0) {
            Cursor c = activitiesDM.getByHotelidLangActivity();
            act_hoteldescription = c.getString(c.getColumnIndex("hoteldescription"));
            act_imagelink = c.getString(c.getColumnIndex("imagelink"));
            act_name2 = c.getString(c.getColumnIndex("name"));
            act_email = c.getString(c.getColumnIndex("email"));
            act_phone = c.getString(c.getColumnIndex("phone"));
            if (act_name2.equals("take3dsenglish")) {act_name2 = "Activity";}
            c.close();
        }
    activitiesDM.close();
    }
    /**
     * Same as getActivities for facilities, with "Facility" as the default name.
     */
    public static void getFacilities()
    {
     facilitiesDM = new FacilitiesDataManipulator(mInstance);
    facilitiesDM.open();
    if (facilitiesDM.getByHotelidLangFaciliity()!= null && facilitiesDM.getByHotelidLangFaciliity().getCount() > 0) {
            Cursor c = facilitiesDM.getByHotelidLangFaciliity();
            fac_hoteldescription = c.getString(c.getColumnIndex("hoteldescription"));
            fac_imagelink = c.getString(c.getColumnIndex("imagelink"));
            fac_name2 = c.getString(c.getColumnIndex("name"));
            fac_email = c.getString(c.getColumnIndex("email"));
            fac_phone = c.getString(c.getColumnIndex("phone"));
            if (fac_name2.equals("take3dsenglish")) {fac_name2 = "Facility";}
            c.close();
        }
    facilitiesDM.close();
    }

    /**
     * Turns each offer row into a map: column 6 is "hoteldescription", 8 "extrainfolink", 9
     * "enableextrainfo" and 10 "title". The list keeps row order, and an empty table gives an
     * empty list.
     */
    public static ArrayList<HashMap<String, String>> getOffersData() {

    offersDM = new OffersDataManipulator(mInstance);
    offersDM.open();
    List<String[]> newsDataRetrieved = offersDM.selectAll();

    ArrayList<HashMap<String, String>> offersData = new ArrayList<HashMap<String, String>>();

    for (String idinc[] : newsDataRetrieved) {
        HashMap<String, String> newRow = new HashMap<String, String>();
        newRow.put("hoteldescription", idinc[6]);
        newRow.put("extrainfolink", idinc[8]);
        newRow.put("enableextrainfo", idinc[9]);
        newRow.put("title", idinc[10]);
        offersData.add(newRow);
    }

    offersDM.close();

    return offersData;
    }
    
    /**
     * Fills the parallel po_ arrays (online id 0, latitude 1, longitude 2, name 3, category 4) and
     * returns the row list itself.
     */
    public static List<String[]> getPOIS()
    { 
    	poisDM = new POISDataManipulator(mInstance); 
	    poisDM.open(); 
	    poislist = poisDM.getAllEntries(); 
	        po_longitude = new String[poislist.size()]; 
	        po_latitude = new String[poislist.size()]; 
	        po_name = new String[poislist.size()];
	        po_categoryid = new String[poislist.size()]; 
	        po_onlineid = new String[poislist.size()]; 
	        poiscount = 0; 
	        for (String dinc[] : poislist) { 
	        	po_onlineid[poiscount] = dinc[0]; 
	        	po_latitude[poiscount] = dinc[1]; 
	        	po_longitude[poiscount] = dinc[2]; 
	            po_name[poiscount] = dinc[3]; 
	            po_categoryid[poiscount] = dinc[4]; 
	            poiscount++; 
	        } 
	    poisDM.close(); 
	    return poislist; 
    }

    /**
     * Returns the category map from the manipulator and also keeps it in poisimglist.
     */
    public static HashMap<String, String> getPOISIcons()
    {
    poisCategoriesDM = new POISCategoriesDataManipulator(mInstance);
    poisCategoriesDM.open();
    poisimglist = poisCategoriesDM.getEntries();
    poisCategoriesDM.close();
    return poisimglist;
    }
    
    /**
     * The empty list created first is replaced by the manipulator's result.
     */
    public static ArrayList<HashMap<String, String>> getMessages()
    { 
    	ArrayList<HashMap<String, String>> createMessagesRetr = new ArrayList<HashMap<String, String>>();
    	messagesDM = new MessagesDataManipulator(mInstance); 
    	messagesDM.open(); 
    	createMessagesRetr = messagesDM.selectAll();
	    messagesDM.close(); 
	    return createMessagesRetr; 
    }

    /**
     * Builds the main menu. It reads label texts for the current language and adds children in a
     * fixed order: language selection, hotel selection, Home, Hotel Information, Find Us, Contact
     * Us, Photo Gallery, Points of Interest, Special Offers, Weather, reservation form. It depends
     * on onStartCommand (langCode, hotelname, hoteltype, galcount) and getHotelInfo (hi_ fields).
     * When there is no label row, the returned Parent has neither a title nor children set.
     */
    public static Parent getMenuHeaderLang()
    {
      final ArrayList<String> arrayChildren = new ArrayList<String>();
      Parent parent = new Parent();

      menuHeaderDM = new MenuHeaderDataManipulator(mInstance);
      menuHeaderDM.open();
        Cursor c = menuHeaderDM.getByHotelidLang();
        if (c!= null && c.getCount() > 0) {

            men_home = c.getString(c.getColumnIndex("home"));
            men_hotelinformation = c.getString(c.getColumnIndex("hotelinformation"));
            men_findus = c.getString(c.getColumnIndex("findus"));
            men_contactus = c.getString(c.getColumnIndex("contactus"));
            men_photogallery = c.getString(c.getColumnIndex("photogallery"));
            men_pois = c.getString(c.getColumnIndex("pointsofinterest"));
            men_specialoffers = c.getString(c.getColumnIndex("specialoffers"));
            men_accomodation = c.getString(c.getColumnIndex("accommodation"));
            men_socialnetworks = c.getString(c.getColumnIndex("socialnetworks"));
            men_booking = c.getString(c.getColumnIndex("booking"));
            men_activities = c.getString(c.getColumnIndex("activities"));
            men_servicesamenities = c.getString(c.getColumnIndex("servicesamenities"));
            men_messages = c.getString(c.getColumnIndex("messages"));
            men_facilities = c.getString(c.getColumnIndex("facilities"));
            men_weather= c.getString(c.getColumnIndex("weather"));
            men_reservationform = c.getString(c.getColumnIndex("reservationrequestform"));
            men_hotelselection= c.getString(c.getColumnIndex("hotelselection"));

            // The hotel name becomes the menu title only when it is a real value.
            if (hi_name != null && !hi_name.equals("take3dsenglish")) {parent.setTitle(hi_name);}
            if (langCode.length > 1) {arrayChildren.add("Language Selection");}
            if (hoteltype.equals("Network")) {
                if (men_hotelselection == null || men_hotelselection.equals("take3dsenglish")) {
                    men_hotelselection = "Hotel Selection";
                }
            }
            if (hotelname.length > 1) {arrayChildren.add(men_hotelselection);}
            if (men_home == null || men_home.equals("take3dsenglish")) {
                men_home = "Home";
            }
            arrayChildren.add(men_home);
            if (men_hotelinformation == null || men_hotelinformation.equals("take3dsenglish")) {men_hotelinformation = "Hotel Information";}
            // Hotel Information needs all seven fields non-null and at least one of them not
            // "take3dsenglish". With only the email real and the other six placeholders, it is
            // still added.
            if (hi_hoteldescription != null && hi_servicesamenities != null && hi_address != null && hi_phoneinternational != null
                    && hi_phonelocal != null && hi_email != null && hi_website != null) {
                if ( !hi_hoteldescription.equals("take3dsenglish") || !hi_servicesamenities.equals("take3dsenglish") ||
                        !hi_address.equals("take3dsenglish") || !hi_phoneinternational.equals("take3dsenglish")
                        || !hi_phonelocal.equals("take3dsenglish") || !hi_email.equals("take3dsenglish")
                        || !hi_website.equals("take3dsenglish")) {
                    arrayChildren.add(men_hotelinformation);
                }
            }
            if (men_findus == null || men_findus.equals("take3dsenglish")) { men_findus = "Find Us";}
            // Find Us needs both coordinates to be real values.
            if (hi_latitude != null && hi_longitude != null && !hi_latitude.equals("take3dsenglish") && !hi_longitude.equals("take3dsenglish")) {
                arrayChildren.add(men_findus);
            }
            if (men_contactus == null || men_contactus.equals("take3dsenglish")) { men_contactus = "Contact Us";}
            // Contact Us needs all five contact fields non-null and at least one of them real.
            if (hi_address != null && hi_phoneinternational != null && hi_phonelocal != null && hi_email != null && hi_website != null) {
                if (!hi_address.equals("take3dsenglish") || !hi_phoneinternational.equals("take3dsenglish") || !hi_phonelocal.equals("take3dsenglish")
                        || !hi_email.equals("take3dsenglish") || !hi_website.equals("take3dsenglish")) {
                    arrayChildren.add(men_contactus);
                }
            }
            if (men_photogallery == null || men_photogallery.equals("take3dsenglish")) {men_photogallery = "Photo Gallery";}
            // galcount comes from onStartCommand, so the gallery entry reflects the data as of the
            // last service start.
            if (galcount>0)
            {
                arrayChildren.add(men_photogallery);
            }
            	
            // Counting the loop iterations gives the number of stored points; the local poiscount
            // shadows the static field of the same name.
            poisDM = new POISDataManipulator(mInstance); 
      	    poisDM.open(); 
      	    poislist = poisDM.getAllEntries();
      	    		int poiscount = 0; 
      	    for (String dinc[] : poislist) { 
      	    	poiscount++;
      	    } 
      	    poisDM.close(); 
                if (men_pois == null || men_pois.equals("take3dsenglish")) { men_pois = "Points of Interest";}
                    if (poiscount>0)
                    {
                        arrayChildren.add(men_pois);
                    }
           
              // The static offerscount is reset and recounted here, so it reflects the offers
              // present when the menu was last built.
              offersDM = new OffersDataManipulator(mInstance); 
        	    offersDM.open(); 
        	    List<String[]> offerslist = offersDM.selectOffersName();
        	    		offerscount = 0; 
        	    for (String dinc[] : offerslist) { 
        	    	offerscount++;
        	    } 
        	    offersDM.close();     	    
                if (men_specialoffers == null || men_specialoffers.equals("take3dsenglish")) { men_specialoffers = "Special Offers";}
                    if (offerscount>0)
                    {
                        arrayChildren.add(men_specialoffers);
                    }
                if (men_weather == null || men_weather.equals("take3dsenglish")) { men_weather = "Weather";}
                // Weather appears only when the hotel's weather field is exactly "yes".
                if(hi_weather !=null && hi_weather.equals("yes"))
                {
                    arrayChildren.add(men_weather);
                }
                if (men_reservationform!= null && men_reservationform.equals("take3dsenglish")) { men_reservationform = "Reservation Request Form";}
                // The reservation form appears only when the hotel's form flag is exactly "yes".
                if (hi_reservationrequestform!= null && hi_reservationrequestform.equals("yes"))
                {
                    arrayChildren.add(men_reservationform);
                }
                parent.setArrayChildren(arrayChildren);
        }
      c.close();
      menuHeaderDM.close();
    return parent;
    }
   
    
    /**
     * The Handler binds to the Looper of the calling thread, so this must be called from a thread
     * that has one, such as the main thread. The Timer thread posts to it, so callMessages runs on
     * that thread. The first run is after one hour and then every hour (3,600,000 ms). Each call
     * creates another Timer and stores it in msgTimer.
     */
    public static void refreshMsg(){
    	 final Handler mHandler = new Handler(); 
    	 final Runnable mUpdateResults = new Runnable() { 
    	         public void run() { 
    	        	 callMessages();
    	         } 
    	 }; 
    	 	msgTimer = new Timer(); 
	         msgTimer.scheduleAtFixedRate(new TimerTask() {
	                 @Override 
	                 public void run() { 
	                         mHandler.post(mUpdateResults); 
	                 } 
	         }, 3600000, 3600000);
    	 }

    /**
     * Needs mInstance for the system service lookup, so it only works after onCreate.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network counts only once it is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Syncs the message table with the server. It sends a JSON object that maps each stored
     * onlineid to its modifiedat. In the reply, each entry with a known online_id is deleted when
     * its state is "0" and updated otherwise; unknown ids are inserted and counted. Without a
     * network connection nothing is sent and the table stays unchanged.
     */
    public static void callMessages()
    {
    	 appdomain = mInstance.getResources().getString(R.string.appdomain);
            String mobOnlineId = "",mobModifiedAt = "";
      JSONObject jUpdate = new JSONObject();
      // Final so the worker thread can read it; it holds the ids stored before the request and
      // decides update versus insert.
      final ArrayList<String> idArray = new ArrayList<String>();
      messagesDM = new MessagesDataManipulator(mInstance);
      messagesDM.open();  
      if (messagesDM.getEntryIdDate()!= null && messagesDM.getEntryIdDate().getCount() > 0) {
          Cursor c = messagesDM.getEntryIdDate();
          if (c.moveToFirst()) {
              while ( c.isAfterLast() == false) {
                  mobOnlineId = c.getString(c.getColumnIndex("onlineid"));
                  mobModifiedAt = c.getString(c.getColumnIndex("modifiedat"));
                  idArray.add(mobOnlineId);
                  try {
                      jUpdate.put(mobOnlineId, mobModifiedAt);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  c.moveToNext();
              }
          }
          c.close();
      } else {
          // With no stored messages, the two id/date strings still hold their initial values, and
          // that single pair is sent so the JSON object is not empty.
          try {
              jUpdate.put(mobOnlineId, mobModifiedAt);
          } catch (JSONException e) {
              e.printStackTrace();
          }
      }
          messagesDM.close(); 
      final String jObjSerialized = jUpdate.toString();
      if (isNetworkAvailable()) {  
      // The server address is built from the appdomain string resource plus a fixed path.
      postHttpMessages = new HttpPost(appdomain+"Messages/hotelingest.php");  
      nameValuePairsMessages = new ArrayList<NameValuePair>(); 
      // The form carries two fields: a permission value from resources and the serialized id map
      // under "updateA_json".
      nameValuePairsMessages.add(new BasicNameValuePair("give_permission",  
          mInstance.getResources().getString(R.string.give_permission))); 
      nameValuePairsMessages.add(new BasicNameValuePair("updateA_json", jObjSerialized)); 
      try { 
      postHttpMessages.setEntity(new UrlEncodedFormEntity(nameValuePairsMessages));  
      } catch (UnsupportedEncodingException e1) { 
              e1.printStackTrace(); 
      }
      
              // The request and database writes run on a new thread, so the Handler thread from
              // refreshMsg is not blocked by network I/O.
              new Thread(new Runnable() {  
      	         public void run() {
      	        	 String responsePhp;
	         try {  
	         // A protocol or I/O failure restores checkRefreshPressed and ends the thread before
	         // any database change or screen relaunch.
	         responseMessages = hcMessages.execute(postHttpMessages);  
	         } catch (ClientProtocolException e) {  
	                 e.printStackTrace();  
	                 checkRefreshPressed = true;
	                 return;
	         } catch (IOException e) {  
	                 e.printStackTrace();  
	                 checkRefreshPressed = true;
	                 return;
	         }  
	         entityMessages = responseMessages.getEntity();  
	 
	         try {  
	         inStream = entityMessages.getContent();  
	         } catch (IllegalStateException e) {  
	                 e.printStackTrace();  
	         } catch (IOException e) {  
	                 e.printStackTrace();  
	         }  
	         responsePhp = convertStreamToString(inStream);  
	 
	         try {  
	         // Consuming both entities releases the connection held by the shared client so the
	         // next sync can reuse it.
	         responseMessages.getEntity().consumeContent();  
	         postHttpMessages.getEntity().consumeContent();
	 
	         inStream.close();  
	         } catch (IOException e) {  
	                 e.printStackTrace();  
	         }  
                     try {
                         // the first character of the response is skipped before parsing
                         JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
                         // Each top-level value must be an object with modifiedAt, state and
                         // online_id. Updates and inserts also need name and message, and a
                         // missing key throws and ends the loop.
                         Iterator iter = jsonResponse.keys();
                         String key;

                         while (iter.hasNext()) {
                             key = (String) iter.next();
                             JSONObject jsonObject = jsonResponse.getJSONObject(key);

                             String saveModifiedAt = jsonObject.getString("modifiedAt");
                             String saveState = jsonObject.getString("state");
                             String saveOnlineId = jsonObject.getString("online_id");

                             // Only ids read from the local table before the request count as
                             // known. A reply naming a new id twice inserts it twice.
                             if (idArray.contains(saveOnlineId)) {

                                 if (saveState.equals("0")) {
                                     messagesDM = new MessagesDataManipulator(mInstance);
                                     messagesDM.open();
                                     messagesDM.deleteEntry(saveOnlineId);
                                     messagesDM.close();
                                 } else {

                                     String saveName = jsonObject.getString("name");
                                     String saveMessage = jsonObject.getString("message");

                                     messagesDM = new MessagesDataManipulator(mInstance);
                                     messagesDM.open();
                                     messagesDM.updateEntry(saveModifiedAt, saveState, saveOnlineId, saveName, saveMessage);
                                     messagesDM.close();
                                 }


                             } else {
                                 // msgcount grows once per inserted message. After the loop its
                                 // running total is published through setMsgHolder.
                                 msgcount++;
                                 String saveName = jsonObject.getString("name");
                                 String saveMessage = jsonObject.getString("message");

                                 messagesDM = new MessagesDataManipulator(mInstance);
                                 messagesDM.open();
                                 messagesDM.createEntry(saveModifiedAt, saveState, saveOnlineId, saveName, saveMessage);
                                 messagesDM.close();
                             }
                         }

                         setMsgHolder(msgcount);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                     finally {
                         // This runs after a parsed reply or a parse failure, but not after the
                         // earlier network-failure returns.
                         if (messagesUi) {
                             Intent intnt = new Intent(mInstance, MessagesActivity.class);
                             intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                             // FLAG_ACTIVITY_CLEAR_TASK exists from Honeycomb onward, hence the
                             // version check.
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                 intnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                             }
                             mInstance.startActivity(intnt);
                             checkRefreshPressed = true;
                         }
                     }
          	     }  
    		}).start();  
      }}
    
/**
 * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n". It
 * closes the stream when done. An I/O error returns the text read so far, and the reader uses the
 * platform default charset.
 */
public static String convertStreamToString(InputStream is) {  
        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
	        StringBuilder sb = new StringBuilder();  
	        String line = null;  
	        try {  
	                while ((line = reader.readLine()) != null) {  
	                        sb.append(line + "\n");  
	                }  
	        } catch (IOException e) {  
	                e.printStackTrace();  
	        } finally {  
	                try {  
	                        is.close();  
	                } catch (IOException e) {  
	                        e.printStackTrace();  
	                }  
	        }  
	        return sb.toString();  
	}
   
}
