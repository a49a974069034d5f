/*
 * Brings the app's local content tables into line with a remote server at launch, then hands off
 * to the main screen. onCreate loads saved image and push preferences, may register with Parse
 * push, checks connectivity and then calls updateApp. updateApp asks the server for the newest
 * update id and a modification date for each section, and sets one boolean flag for each section
 * whose server date is newer than the local one. The sections then run as a strict chain: each
 * call does its HTTP POST on a worker thread and, in a finally block, posts the next call to the
 * UI thread, so the section requests run one after another and a failure in one does not stop the
 * rest. Image paths collected along the way go into the static imagesHolder list, and callUI saves
 * that list and the new update record before hideProgressIndicator starts the background service
 * and the next activity.
 */
package gr.garrinia.telesilla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.PushService;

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
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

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
 * All sync state lives in instance fields so the worker threads and the UI-thread callbacks of the
 * chain can share it. The section flags, request objects and responses hold values for one run of
 * the chain only.
 */
public class RootActivity extends Activity {

	private DBAdapter DBAd;
	
	String[] DataString;

	/**
	 * One manipulator per local table. Each use below builds a fresh instance, opens it, does its
	 * work and closes it, so between steps none of these fields holds a manipulator that the code
	 * left open.
	 */
	private AppInfoDataManipulator appInfoDM;
	private LanguageDataManipulator languageDM;
	private ActivitiesDataManipulator activitiesDM;
	private AccomodationDataManipulator accomodationDM;
	private AccomodationGalleryDataManipulator accomodationGalleryDM;
	private BookingDataManipulator bookingDM;
	private HotelInfoDataManipulator hotelInfoDM;
	private OffersDataManipulator offersDM;
	private POISDataManipulator poisDM;
	private POISCategoriesDataManipulator poisCategoriesDM;
	private SocialDataManipulator socialDM;
	private MessagesDataManipulator messagesDM;
	private MenuHeaderDataManipulator menuHeaderDM;
	private UpdateDataManipulator updateDM;
	private HotelInfoGalleryDataManipulator hotelInfoGalleryDM;
	private FacilitiesDataManipulator facilitiesDM;
	
	/**
	 * Modal dialog shown by updateApp. It stays null on the offline path, which goes straight to
	 * callUI, so hideProgressIndicator checks for null before dismissing it.
	 */
	ProgressDialog dialog;

	/**
	 * Response stream shared by every section worker. Each section starts only from the previous
	 * section's finally block, so only one worker reads this field at a time.
	 */
	InputStream inStream;
	
	/**
	 * Recomputed on each downloadFile call from the external storage state. It decides whether
	 * images go to external storage or to the app's private files directory.
	 */
	Boolean isSDPresent;
	
	/**
	 * Form fields for each POST. Every list carries give_permission from resources. The update
	 * check adds update_id, the view request adds application_id, and the sync sections that send
	 * their local state add updateA_json.
	 */
	List<NameValuePair> nameValuePairsFacilities;
	List<NameValuePair> nameValuePairsActivities;
	List<NameValuePair> nameValuePairsAccomodation;
	List<NameValuePair> nameValuePairsBooking;
	List<NameValuePair> nameValuePairsHotelInfo;
	List<NameValuePair> nameValuePairsOffers;
	List<NameValuePair> nameValuePairsPOIS;
	List<NameValuePair> nameValuePairsSocial;
	List<NameValuePair> nameValuePairsMessages;
	List<NameValuePair> nameValuePairsUpdateView;
	List<NameValuePair> nameValuePairsUpdate;
	List<NameValuePair> nameValuePairsLanguage;
	List<NameValuePair> nameValuePairsAppInfo;
	List<NameValuePair> nameValuePairsMenuHeader;
	
	/**
	 * Static, so the last update-check response stays reachable after this activity finishes. It
	 * stays null when that request throws.
	 */
	public static HttpResponse responseUpdate;
	HttpResponse responseAppInfo;
	HttpResponse responseLanguage;
	HttpResponse responseMenuHeader;
	HttpResponse responseUpdateView;
	HttpResponse responseFacilities;
	HttpResponse responseActivities;
	HttpResponse responseAccomodation;
	HttpResponse responseBooking;
	HttpResponse responseHotelInfo;
	HttpResponse responseOffers;
	HttpResponse responsePOIS;
	HttpResponse responseSocial;
	HttpResponse responseMessages;

	HttpEntity entityUpdate;
	HttpEntity entityMenuHeader;
	HttpEntity entityLanguage;
	HttpEntity entityAppInfo;
	HttpEntity entityFacilities;
	HttpEntity entityAccomodation;
	HttpEntity entityActivities;
	HttpEntity entityBooking;
	HttpEntity entityHotelInfo;
	HttpEntity entityOffers;
	HttpEntity entityPOIS;
	HttpEntity entitySocial;
	HttpEntity entityMessages;
	
	HttpPost postHttpUpdate;
	HttpPost postHttpMenuHeader;
	HttpPost postHttpUpdateView;
	HttpPost postHttpAccomodation;
	HttpPost postHttpAppInfo;
	HttpPost postHttpActivities;
	HttpPost postHttpBooking;
	HttpPost postHttpFacilities;
	HttpPost postHttpLanguage;
	HttpPost postHttpHotelInfo;
	HttpPost postHttpOffers;
	HttpPost postHttpPOIS;
	HttpPost postHttpSocial;
	HttpPost postHttpMessages;
	
	/**
	 * Read from PREFS_NAME_INCREMENT. False means this install has not yet incremented the shared
	 * user counter.
	 */
	Boolean pushIncrement;

	/**
	 * Alert text of the push that opened the app. It is passed on to RootUiFragmentActivity and is
	 * null when the app was not opened from a notification.
	 */
	String alertMessage;

	/**
	 * Preference files: PREFS_NAME holds the push settings written by callAppInfo, PREFS_IMG holds
	 * the comma-joined image list written by callUI, and PREFS_NAME_INCREMENT holds the one-time
	 * counter flag.
	 */
	public static final String PREFS_NAME = "prefs3ds";
	public static final String PREFS_IMG = "prefsImg3ds";
	public static final String PREFS_NAME_INCREMENT = "prefs3dsincrement";
	
	/**
	 * Remote image paths seen by the sections, deduplicated by the contains check before each add.
	 * It is seeded from PREFS_IMG in onCreate and written back in callUI. Language images are not
	 * added here; callLanguages downloads them directly.
	 */
	public static ArrayList<String> imagesHolder;
	
	/**
	 * Base URL from resources. Every request appends a script path to it directly, so the value
	 * must end with the path separator.
	 */
	String appdomain;
	String applicationtype;
	/**
	 * Scratch value for the date comparison in updateApp. It is reset to null for each key, so one
	 * section's local date never carries over to the next.
	 */
	String modifiedAtMob;
	
	/**
	 * Values from the update check that callUI stores as the new update record. updateTableId is
	 * cleared when any section request fails with an IOException.
	 */
	String updateTableType;
	String updateTableId;
	
	/**
	 * Loaded in onCreate from values that an earlier callAppInfo run stored. The two ids are
	 * public and static.
	 */
	Boolean pEnableBool;
	public static String pAppId;
	public static String pClientId;
	
	/**
	 * Update id sent to the server. It is "0" on a fresh install, becomes the stored id when one
	 * exists, and becomes "1" after a full wipe.
	 */
	String updateid = "0";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        //check image preferences
        SharedPreferences settingsImg = getSharedPreferences(PREFS_IMG, Context.MODE_PRIVATE);
    	// Comma-joined image paths saved by callUI on an earlier run. This is null on first
    	// launch.
    	imgPref = settingsImg.getString("images", null);
    	
    	//check if push is enabled
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	// These settings come from an earlier sync. On first launch push therefore stays off until
    	// callAppInfo has stored them and the app is started again.
    	pEnableBool = settings.getBoolean("pushBool", false);
    	pAppId = settings.getString("pushapplicationid", "");
		pClientId = settings.getString("pushclientid", "");
    	
    	// Parse work runs only when push is enabled. The installation is saved in the background,
    	// and the device subscribes to one fixed channel with this activity as the target for
    	// taps.
    	if (pEnableBool) {
        	
			ParseAnalytics.trackAppOpened(getIntent());
			ParseInstallation.getCurrentInstallation().saveInBackground();
			PushService.subscribe(this, "looksomething3ds",
					RootActivity.class);
			
			//triggered from a notification, check what was included in the notification
			Intent intent = getIntent();
	        Bundle extras = intent.getExtras();
			// Parse puts the notification payload under the com.parse.Data extra as a JSON string,
			// and only its alert text is used. If the payload has no alert, getString throws, so
			// neither alertMessage nor the HomeFragment flag is set.
			if (extras != null && extras.getString("com.parse.Data") != null) {
				String jsonData = extras.getString("com.parse.Data");
				try {
					JSONObject pushJson = new JSONObject(jsonData);
					alertMessage = pushJson.getString("alert");
					
					HomeFragment.checkMessageCount = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//to be used when the number of users should be incremented
			//we call this on startup comparing booleans from sharedpreferences
			//to avoid increasing the number of users every time a user
			//launches the application
			pushIncrement = getSharedPreferences(PREFS_NAME_INCREMENT, Context.MODE_PRIVATE).getBoolean("pushincrement", false);
			// The flag is committed before the query is sent. A failed query is therefore never
			// retried, and the counter is incremented at most once per install.
			if (!pushIncrement) {
				SharedPreferences.Editor editor = getSharedPreferences(
						PREFS_NAME_INCREMENT, Context.MODE_PRIVATE).edit();
				editor.putBoolean("pushincrement", true);
				editor.commit();

				// Looks up the first CountUsers object whose Platform is android, then increments
				// its numberOfUsers field and saves it in the background. A lookup error leaves
				// the counter unchanged.
				ParseQuery<ParseObject> query = ParseQuery
						.getQuery("CountUsers");
				query.whereEqualTo("Platform", "android");
				query.getFirstInBackground(new GetCallback<ParseObject>() {
					public void done(ParseObject object, ParseException e) {
						if (e == null) {
						object.increment("numberOfUsers");
						object.saveInBackground();
					}
					}
				});
			}
		}
    	
    	//set the default value for the startupadv
    	loadStartUpAdvBoolean = false;
    	DBAd = new DBAdapter(this);
    	
    	// Base URL for every request in this class; each request appends its own script path.
    	appdomain = getResources().getString(R.string.appdomain);

    	// Rebuilds the shared image list from the saved preference. For example, "a.png,b.png"
    	// gives two entries, while a null or empty preference leaves the list empty.
    	imagesHolder = new ArrayList<String>();
    	if (imgPref==null || !(imgPref.length()>0)) {
    	} else {
    		List<String> imagesPref = Arrays.asList(TextUtils.split(imgPref, ","));
        	for (int i = 0; i < imagesPref.size(); i++) {
        		imagesHolder.add(imagesPref.get(i));
        	}
    	}
    	
    	// One builder serves both alert paths below. Each path sets its own title, text and
    	// buttons before calling show.
    	alertDialog = new AlertDialog.Builder(RootActivity.this);
    	
    	// isNetworkAvailable has already confirmed an active network, so getActiveNetworkInfo does
    	// not return null on the next line.
    	if (isNetworkAvailable()) {
    		ConnectivityManager conManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo info = conManager.getActiveNetworkInfo();
    		//if connected via mobile, display message before updating the app
    		if (info.getType()!=ConnectivityManager.TYPE_WIFI) {
    			alertDialog.setTitle("Alert!");//dialog title
    			alertDialog.setMessage("You are not connected via Wifi. Additional charges from your provider may occur.");//Message of the dialog
    			// The dialog cannot be dismissed without a choice: OK runs the sync, and Exit
    			// closes the activity without syncing or opening the main screen.
    			alertDialog.setCancelable(false);
    			
    			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int id) {
    			    	//display progress indicator and update
    			    	updateApp();
    			    }
    			});
    			//set the negative button
    			alertDialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int id) {
    			    	finish();//close the activity
    			    }
    			});
    			alertDialog.show();//show dialog
    		} else {
    			//display progress indicator and update
				updateApp();
    		}
    	} else {
    		//if not connected to the internet, display message
    		alertDialog.setTitle("Alert!");//dialog title
    		alertDialog.setMessage("We are unable to establish an internet connection at this time. Some functions of the application will be limited until a connection is established.");//Message of the dialog
    		alertDialog.setCancelable(false);

			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	// Offline, the app goes on with the data already stored once the alert is
			    	// read. No update record is written because the update ids stay null.
			    	callUI();
			    }
			});
    		alertDialog.show();
    	}

    }

	/**
	 * Runs on the UI thread. It reads the stored update record, wipes every table when that record
	 * asks for it, then starts two worker threads. The first posts to hotelView.php. The second
	 * posts the update check, sets the flag of each changed section, and finally starts the chain
	 * with callLanguages.
	 */
	private void updateApp() {
		// show progress indicator
		dialog = ProgressDialog.show(this, "", "Updating App...", true);

		// check if previous update values exist

		updateDM = new UpdateDataManipulator(this);
		updateDM.open();
		if (updateDM.getEntry() != null && updateDM.getEntry().getCount() > 0) {
			Cursor cursor = updateDM.getEntry();
			// The stored id may be a number or the text "deleteAll"; the text is handled just
			// below, before any numeric parse.
			updateid = cursor.getString(cursor.getColumnIndex("updateid"));
			applicationtype = cursor.getString(cursor.getColumnIndex("applicationtype"));
			cursor.close();
		}
		updateDM.close();

		// if we need to repopulate everything
		if (updateid.equals("deleteAll")) {
			updateid = "1";

			accomodationDM = new AccomodationDataManipulator(this);
			accomodationDM.open();
			accomodationDM.deleteAll();
			accomodationDM.close();

			accomodationGalleryDM = new AccomodationGalleryDataManipulator(this);
			accomodationGalleryDM.open();
			accomodationGalleryDM.deleteAll();
			accomodationGalleryDM.close();

			activitiesDM = new ActivitiesDataManipulator(this);
			activitiesDM.open();
			activitiesDM.deleteAll();
			activitiesDM.close();

			appInfoDM = new AppInfoDataManipulator(this);
			appInfoDM.open();
			appInfoDM.deleteAll();
			appInfoDM.close();

			hotelInfoDM = new HotelInfoDataManipulator(this);
			hotelInfoDM.open();
			hotelInfoDM.deleteAll();
			hotelInfoDM.close();

			hotelInfoGalleryDM = new HotelInfoGalleryDataManipulator(this);
			hotelInfoGalleryDM.open();
			hotelInfoGalleryDM.deleteAll();
			hotelInfoGalleryDM.close();

			bookingDM = new BookingDataManipulator(this);
			bookingDM.open();
			bookingDM.deleteAll();
			bookingDM.close();

			facilitiesDM = new FacilitiesDataManipulator(this);
			facilitiesDM.open();
			facilitiesDM.deleteAll();
			facilitiesDM.close();

			languageDM = new LanguageDataManipulator(this);
			languageDM.open();
			languageDM.deleteAll();
			languageDM.close();

			menuHeaderDM = new MenuHeaderDataManipulator(this);
			menuHeaderDM.open();
			menuHeaderDM.deleteAll();
			menuHeaderDM.close();

			messagesDM = new MessagesDataManipulator(this);
			messagesDM.open();
			messagesDM.deleteAll();
			messagesDM.close();

			offersDM = new OffersDataManipulator(this);
			offersDM.open();
			offersDM.deleteAll();
			offersDM.close();

			poisCategoriesDM = new POISCategoriesDataManipulator(this);
			poisCategoriesDM.open();
			poisCategoriesDM.deleteAll();
			poisCategoriesDM.close();

			poisDM = new POISDataManipulator(this);
			poisDM.open();
			poisDM.deleteAll();
			poisDM.close();

			socialDM = new SocialDataManipulator(this);
			socialDM.open();
			socialDM.deleteAll();
			socialDM.close();

			// The update record is cleared as well. If this run ends before callUI writes a new
			// record, the next start asks from "0".
			updateDM = new UpdateDataManipulator(this);
			updateDM.open();
			updateDM.deleteAll();
			updateDM.close();
		}

		// check what has been updated

		postHttpUpdateView = new HttpPost(appdomain + "hotelView.php");
		nameValuePairsUpdateView = new ArrayList<NameValuePair>(1);
		nameValuePairsUpdateView.add(new BasicNameValuePair("give_permission",	getResources().getString(R.string.give_permission)));
		nameValuePairsUpdateView.add(new BasicNameValuePair("application_id", "1"));
		try {
			postHttpUpdateView.setEntity(new UrlEncodedFormEntity(nameValuePairsUpdateView));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					// Each request uses its own client field, so this thread and the update-check
					// thread do not share a connection manager.
					responseUpdateView = hcUpdateView.execute(postHttpUpdateView);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// The update check sends the local update id. The reply carries the newest updateId and
		// applicationtype, and one object per changed section under other keys.
		postHttpUpdate = new HttpPost(appdomain + "updateingest.php");
		nameValuePairsUpdate = new ArrayList<NameValuePair>(1);
		nameValuePairsUpdate.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
		nameValuePairsUpdate.add(new BasicNameValuePair("update_id", updateid));
		try {
			postHttpUpdate.setEntity(new UrlEncodedFormEntity(nameValuePairsUpdate));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		new Thread(new Runnable() {
			public void run() {
				
				try {
					// If this throws, responseUpdate stays null and the getEntity call below
					// throws into the outer catch. The finally block then starts the chain with
					// every flag still false.
					responseUpdate = hcUpdate.execute(postHttpUpdate);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
				// The outer try spans parsing and flag setting, so any failure from here on ends
				// flag setting but still reaches the finally.
				entityUpdate = responseUpdate.getEntity();

				try {
					inStream = entityUpdate.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Reads the whole body as text, adding a newline after each line;
				// convertStreamToString also closes the stream.
				String responsePhp = convertStreamToString(inStream);

				// Consuming both entities releases the content of the response and of the request
				// before the body is parsed.
				if (entityUpdate != null) {
					try {
						responseUpdate.getEntity().consumeContent();
						postHttpUpdate.getEntity().consumeContent();
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

					// The first character of the body is skipped, so the JSON must start at the
					// second character. A parse failure lands in the outer catch.
					JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));

					// In org.json, getString throws on a missing key instead of returning null. A
					// reply missing either key therefore goes to the outer catch, and both values
					// stay unset for callUI.
					if (jsonResponse.getString("applicationtype") != null
							&& jsonResponse.getString("updateId") != null) {
						updateTableType = jsonResponse.getString("applicationtype");
						updateTableId = jsonResponse.getString("updateId");

						
					} else {
						updateTableType = null;
						updateTableId = null;
					}
					
					// Kept as text but compared numerically below. For example, "10" beats "9"
					// here even though it sorts lower as text.
					saveUpdateId = jsonResponse.getString("updateId");

					// Flags are set only when the server id is higher than the local one. With
					// equal ids no section is fetched, but callUI still stores the id and type.
					if (Integer.parseInt(saveUpdateId) > Integer.parseInt(updateid)) {
					
							// IE: List of application_id that need update
							Iterator<String> iter = jsonResponse.keys();
							while (iter.hasNext()) {
								
								String key = iter.next();
								try {
									// The two header keys are skipped. Every other key must hold
									// an object with application_id and date_modified; if it does
									// not, its JSONException is logged and the loop goes on to the
									// next key.
									if (!key.equals("updateId")
											&& !key.equals("applicationtype")) {
										String applicationid = jsonResponse.getJSONObject(key).getString("application_id");
										String datemodified = jsonResponse.getJSONObject(key).getString("date_modified");
										// Reset for each key so that an empty table reads as 0 and
										// not as the previous section's date.
										modifiedAtMob = null;

										// Maps application ids to sections: 4 accommodation, 5
										// POIS, 6 activities, 8 offers, 9 hotel info, 10 social,
										// 11 booking, 12 facilities, 13 messages, 14 app info, 15
										// language, 16 menu header. Any other id sets no flag.
										switch (Integer.parseInt(applicationid)) {
										case 4: {
											accomodationDM = new AccomodationDataManipulator(
													RootActivity.this);
											accomodationDM.open();
											// The cursor gives the table's local modifiedat from
											// its current row. An empty or null result leaves
											// modifiedAtMob null.
											if (accomodationDM.getEntryDate() != null && accomodationDM.getEntryDate().getCount() > 0) {
												Cursor c4 = accomodationDM.getEntryDate();
												modifiedAtMob = c4.getString(c4.getColumnIndex("modifiedat"));
												c4.close();
											}
											// An empty table counts as 0, so any positive server
											// date marks the section. For example, a server
											// date_modified of 250 against a local 120 sets the
											// flag, but against 250 it does not.
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											// Both sides are parsed as int, so a non-numeric date
											// throws NumberFormatException. That exception is not
											// a JSONException, so it ends the whole key loop in
											// the outer catch.
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												accomodationBool = true;
											}
											accomodationDM.close();
											break;
										}
										case 5: {
											poisDM = new POISDataManipulator(
													RootActivity.this);
											poisDM.open();
											if (poisDM.getEntryDate() != null && poisDM.getEntryDate().getCount() > 0) {
												Cursor c5 = poisDM.getEntryDate();
												modifiedAtMob = c5.getString(c5.getColumnIndex("modifiedat"));
												c5.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												poisBool = true;
											}
											poisDM.close();
											break;
										}
										case 6: {
											activitiesDM = new ActivitiesDataManipulator(
													RootActivity.this);
											activitiesDM.open();
											if (activitiesDM.getEntryDate() != null && activitiesDM.getEntryDate().getCount() > 0) {
												Cursor c6 = activitiesDM.getEntryDate();
												modifiedAtMob = c6.getString(c6.getColumnIndex("modifiedat"));
												c6.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												activitiesBool = true;
											}
											activitiesDM.close();
											break;
										}
										case 8: {
											offersDM = new OffersDataManipulator(
													RootActivity.this);
											offersDM.open();
											if (offersDM.getEntryDate() != null && offersDM.getEntryDate().getCount() > 0) {
												Cursor c8 = offersDM.getEntryDate();
												modifiedAtMob = c8.getString(c8.getColumnIndex("modifiedat"));
												c8.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												offersBool = true;
											}
											offersDM.close();
											break;
										}
										case 9: {
											hotelInfoDM = new HotelInfoDataManipulator(
													RootActivity.this);
											hotelInfoDM.open();
											if (hotelInfoDM.getEntryDate() != null && hotelInfoDM.getEntryDate().getCount() > 0) {
												Cursor c9 = hotelInfoDM.getEntryDate();
												modifiedAtMob = c9.getString(c9.getColumnIndex("modifiedat"));
												c9.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												hotelInfoBool = true;
											}
											hotelInfoDM.close();
											break;
										}
										case 10: {
											socialDM = new SocialDataManipulator(
													RootActivity.this);
											socialDM.open();
											if (socialDM.getEntryDate() != null && socialDM.getEntryDate().getCount() > 0) {
												Cursor c10 = socialDM.getEntryDate();
												modifiedAtMob = c10.getString(c10.getColumnIndex("modifiedat"));
												c10.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												socialBool = true;
											}
											socialDM.close();
											break;
										}
										case 11: {
											bookingDM = new BookingDataManipulator(
													RootActivity.this);
											bookingDM.open();
											if (bookingDM.getEntryDate() != null && bookingDM.getEntryDate().getCount() > 0) {
												Cursor c11 = bookingDM.getEntryDate();
												modifiedAtMob = c11.getString(c11.getColumnIndex("modifiedat"));
												c11.close();
											}
											
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												bookingBool = true;
											}
											bookingDM.close();
											break;
										}
										case 12: {
											facilitiesDM = new FacilitiesDataManipulator(
													RootActivity.this);
											facilitiesDM.open();
											if (facilitiesDM.getEntryDate() != null && facilitiesDM.getEntryDate().getCount() > 0) {
												Cursor c12 = facilitiesDM.getEntryDate();
												modifiedAtMob = c12.getString(c12.getColumnIndex("modifiedat"));
												c12.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												facilitiesBool = true;
											}
											facilitiesDM.close();
											break;
										}
										case 13: {
											messagesDM = new MessagesDataManipulator(
													RootActivity.this);
											messagesDM.open();
											if (messagesDM.getEntryDate() != null && messagesDM.getEntryDate().getCount() > 0) {
												Cursor c13 = messagesDM.getEntryDate();
												modifiedAtMob = c13.getString(c13.getColumnIndex("modifiedat"));
												c13.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												messagesBool = true;
											}
											messagesDM.close();
											break;
										}
										case 14: {
											appInfoDM = new AppInfoDataManipulator(
													RootActivity.this);
											appInfoDM.open();
											if (appInfoDM.getEntryDate() != null && appInfoDM.getEntryDate().getCount() > 0) {
												Cursor c14 = appInfoDM.getEntryDate();
												modifiedAtMob = c14.getString(c14.getColumnIndex("modifiedat"));
												c14.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												appInfoBool = true;
											}
											appInfoDM.close();
											break;
										}
										case 15: {
											languageDM = new LanguageDataManipulator(
													RootActivity.this);
											languageDM.open();
											if (languageDM.getEntryDate() != null && languageDM.getEntryDate().getCount() > 0) {
												Cursor c15 = languageDM.getEntryDate();
												// The language table's date column is read under the
												// name modifiedAt, while the other tables use
												// modifiedat.
												modifiedAtMob = c15.getString(c15.getColumnIndex("modifiedAt"));
												c15.close();
											}
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												languageBool = true;
											}
											languageDM.close();
											break;
										}
										case 16: {
											
											menuHeaderDM = new MenuHeaderDataManipulator(
													RootActivity.this);
											menuHeaderDM.open();
											if (menuHeaderDM.getEntryDate() != null && menuHeaderDM.getEntryDate().getCount() > 0) {
												Cursor c16 = menuHeaderDM.getEntryDate();
												modifiedAtMob = c16.getString(c16.getColumnIndex("modifiedat"));
												
												c16.close();
											}
											
											if (modifiedAtMob==null) {
												modifiedAtMob = "0";
											}
											if (Integer.parseInt(datemodified) > Integer.parseInt(modifiedAtMob)) {
												menuHeaderBool = true;
											}
											menuHeaderDM.close();
											break;
										}

										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This also runs when the request or parsing its response failed, so the chain
					// continues: callLanguages, callAppInfo, callMenuHeader, callFacilities,
					// callActivities, callAccomodation, callBooking, callHotelInfo, callOffers,
					// callPOIS, callSocial, callMessages, then callUI. Each step fetches only if
					// its flag was set above; otherwise it goes straight to the next step.
					runOnUiThread(new Runnable() {
						public void run() {
							// call Language 
							callLanguages();
										
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * When languageBool is set, fetches the language list and stores each record with its image
	 * name, downloading the image on a separate thread. A record whose code is not already stored
	 * is skipped and raises addedLanguage, so callUI schedules a full wipe and refill for the next
	 * start. Either way the chain continues with callAppInfo on the UI thread.
	 */
	public void callLanguages() {
		if (languageBool) {
			// The language request carries only give_permission; it sends no local state, unlike
			// the sections that use updateA_json.
			postHttpLanguage = new HttpPost(appdomain
					+ "LanguageInfo/hotelingestpush.php");
			nameValuePairsLanguage = new ArrayList<NameValuePair>(1);
			nameValuePairsLanguage.add(new BasicNameValuePair("give_permission",
					getResources().getString(R.string.give_permission)));
			try {
				postHttpLanguage.setEntity(new UrlEncodedFormEntity(nameValuePairsLanguage));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			new Thread(new Runnable() {
				public void run() {

					try {
						responseLanguage = hcLanguage.execute(postHttpLanguage);
					} catch (ClientProtocolException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
						// Only an IOException clears the id, so callUI stores no new update record
						// and the next start repeats this update. A ClientProtocolException leaves
						// the id set.
						updateTableId = null;
					}

					try {
					// A failed request leaves responseLanguage null, and this line then throws
					// into the catch; the finally still moves on to callAppInfo.
					entityLanguage = responseLanguage.getEntity();
					
					try {
						inStream = entityLanguage.getContent();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					String responsePhp = convertStreamToString(inStream);

					try {
						responseLanguage.getEntity().consumeContent();
						postHttpLanguage.getEntity().consumeContent();
						inStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

						// Codes already stored are fetched once, before any insert, so records
						// added during this run do not affect the check. An empty list means the
						// table is fresh, and then every record is stored.
						List<String> languageCodesList = new ArrayList<String>();
						languageDM = new LanguageDataManipulator(RootActivity.this);
						languageDM.open();
						languageCodesList = languageDM.fetchLanguageCodes();
						languageDM.close();
						
						// Each top-level value is one language record with image_link, modifiedAt
						// and language_code.
						JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
						
						Iterator<?> iter = jsonResponse.keys();
						Integer countImg = 0;
						while (iter.hasNext()) {
							String key = (String) iter.next();
							JSONObject jsonObject = jsonResponse.getJSONObject(key); 
							
							// The stored name is the last path segment. For example,
							// "img/lang/en.png" gives "en.png", which is also the file name
							// downloadFile writes.
							String ImagePath = jsonObject.getString("image_link");
							String[] tokens = ImagePath.split("/");
							String ImageName = tokens[tokens.length-1];
							
							String saveModifiedAt = jsonObject.getString("modifiedAt");
							String saveLanguage = jsonObject.getString("language_code");
							String saveImageLink = ImageName;
							
							// Once codes are stored, an unknown code skips its record. The skipped
							// record is not counted in countImg and its image is not downloaded.
							if (languageCodesList.size()>0) {
								if (!languageCodesList.contains(saveLanguage)) {
									addedLanguage = true;
									continue;
								}
							}
							
							languageDM = new LanguageDataManipulator(RootActivity.this);
							languageDM.open();
							// The first stored record goes through createEntryFirst and every
							// later record goes through createEntry.
							if (countImg > 0) {
								languageDM.createEntry(saveModifiedAt, saveLanguage, saveImageLink);
							}	else {
								languageDM.createEntryFirst(saveModifiedAt, saveLanguage, saveImageLink);
							}
							languageDM.close();
							
							// Each image downloads on its own thread. These threads are not
							// awaited, so the chain moves on and may even leave this activity
							// before they finish.
							new Thread(new Runnable() {
								public void run() {
									downloadFile(ImagePath, ImageName);
								}
							}).start();
							countImg = countImg+1;
						}
								
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						runOnUiThread(new Runnable() {
							public void run() {
								// call AppInfo
								callAppInfo();						
							}
						});
					}
				}
			}).start();
			
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// call AppInfo
					callAppInfo();						
				}
			});
		}
	}
	
	/**
	 * When appInfoBool is set, fetches the app settings. A top-level object with state "0" drops
	 * the app info table. Any other object supplies shared settings plus four image groups, stored
	 * as rows typed background, startupad, photogallery and inappads. The push settings from the
	 * reply go to PREFS_NAME for the next launch. The chain then continues with callMenuHeader.
	 */
	public void callAppInfo() {
		
		ArrayList<String> inapp = new ArrayList<String>();
		
		if (appInfoBool) { 
			postHttpAppInfo = new HttpPost(appdomain + "AppInfo/hotelingestpush.php");
			nameValuePairsAppInfo = new ArrayList<NameValuePair>(1);
			nameValuePairsAppInfo.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
			try {
				postHttpAppInfo.setEntity(new UrlEncodedFormEntity(nameValuePairsAppInfo));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			new Thread(new Runnable() {
				public void run() {
					
					try {
						responseAppInfo = hcAppInfo.execute(postHttpAppInfo);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						updateTableId = null;
					}

					try {
					entityAppInfo = responseAppInfo.getEntity();
					
					try {
						inStream = entityAppInfo.getContent();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					String responsePhp = convertStreamToString(inStream);

					try {
						responseAppInfo.getEntity().consumeContent();
						postHttpAppInfo.getEntity().consumeContent();
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

						
						JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
						
						Iterator<?> iter = jsonResponse.keys();
						Integer countImg = 0;
						while (iter.hasNext()) {
							String key = (String) iter.next();
							
							JSONObject jsonObject = jsonResponse.getJSONObject(key);
							
							// state decides between dropping the table and storing this object's
							// rows; the other fields are read only in the second case.
							String saveState = jsonObject.getString("state");
							appInfoDM = new AppInfoDataManipulator(RootActivity.this);
							appInfoDM.open();
							
							// State "0" drops the table and skips the rest of this object. A later
							// object in the same reply would still insert rows.
							if (saveState.equals("0")){	
								
								appInfoDM.dropTable();
								continue;
							
							} else {
								
								String ImagePathBg;
								String ImageNameBg;
								
								String saveModifiedAt = jsonObject.getString("modifiedAt");
								String saveEnableAdmob = jsonObject.getString("enableadmob");
								String saveAdMobPublisherId = jsonObject.getString("admobpublisherid");
								String savePushPassword = jsonObject.getString("pushpassword");
								String saveLookUserId = jsonObject.getString("lookuserid");
								String saveAppname = jsonObject.getString("appname");
								String saveEnablePush = jsonObject.getString("enablepushnotifications");
								String savePushApplicationId = jsonObject.getString("pushapplicationid");
								String savePushClientId = jsonObject.getString("pushclientid");
								
								String saveType;
								String saveImageLink;
								String saveLinkToAdv;
								
								Boolean enablePush;
								// Only the exact text "yes" turns push on; any other value stores
								// false.
								if (saveEnablePush.equals("yes")){
									enablePush = true;
								} else {
									enablePush = false;
								}
								
								//store the push settings
					            SharedPreferences.Editor editor = getSharedPreferences(
					            RootActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();
					            // Committed right away so the next onCreate reads these values.
					            // Parse registration in the current run is not affected, because
					            // onCreate has already run.
					            editor.putBoolean("pushBool", enablePush);
					            editor.putString("pushapplicationid", savePushApplicationId);
					            editor.putString("pushclientid", savePushClientId);
					            editor.commit();
								
								//insert background images
								//IE: List of background_image links
								JSONObject bgObj = jsonObject.getJSONObject("background");
								
								// Background and in-app entries carry the image path as the key.
								// Start-up and gallery entries carry it as the value.
								Iterator<?> iterbg = bgObj.keys();
								while (iterbg.hasNext()) {
									String keybg = (String) iterbg.next();
									ImagePathBg = keybg;
									String[] tokens = ImagePathBg.split("/");
									ImageNameBg = tokens[tokens.length-1];
									// Paths go into the shared list before storing, and only the
									// last segment goes into the table.
									if (!RootActivity.imagesHolder.contains(ImagePathBg)) {
										RootActivity.imagesHolder.add(ImagePathBg);
									}
									saveType = "background";
									saveImageLink = ImageNameBg;
									String saveImgCaption = bgObj.getString(keybg);
									saveLinkToAdv = " ";	
									
									// countImg counts across every object and group in the reply,
									// so only the first background image uses createEntryFirst.
									// Start-up, gallery and in-app rows always use createEntry,
									// and if the reply has no background image createEntryFirst is
									// never called.
									if (countImg > 0) {
										appInfoDM.createEntry(saveModifiedAt, saveType, saveImageLink, saveLinkToAdv, saveState, saveImgCaption, saveEnableAdmob, saveAdMobPublisherId, savePushPassword, saveLookUserId, saveAppname);
									}	else {
										appInfoDM.createEntryFirst(saveModifiedAt, saveType, saveImageLink, saveLinkToAdv, saveState, saveImgCaption, saveEnableAdmob, saveAdMobPublisherId, savePushPassword, saveLookUserId, saveAppname);
									}
									ArrayList<String> bg = new ArrayList<String>();
									bg.add(saveImageLink);
									countImg = countImg+1;
								}
								
									
								//insert startupadv images
								JSONObject stObj = jsonObject.getJSONObject("startupad");
								
								String ImagePathSt;
								String ImageNameSt;
								
								Iterator<?> iterst = stObj.keys();
								while (iterst.hasNext()) {
									String keyst = (String) iterst.next();
									// Start-up images take the path from the value. The caption
									// and link are stored as a single space.
									ImagePathSt = stObj.getString(keyst);
									String[] tokens = ImagePathSt.split("/");
									ImageNameSt = tokens[tokens.length-1];
									saveType = "startupad";
									saveImageLink = ImageNameSt;
									saveLinkToAdv = " ";	
									String saveImgCaption = " ";
									if (!RootActivity.imagesHolder.contains(ImagePathSt)) {
										RootActivity.imagesHolder.add(ImagePathSt);
									}
									
									// Every row of this object repeats the same settings columns
									// next to its own type, image and caption.
									appInfoDM.createEntry(saveModifiedAt, saveType, saveImageLink, saveLinkToAdv, saveState, saveImgCaption, saveEnableAdmob, saveAdMobPublisherId, savePushPassword, saveLookUserId, saveAppname);
									countImg = countImg+1;
								}
								
								//insert photogallery images
								JSONObject pgObj = jsonObject.getJSONObject("photogallery");
								
								String ImagePathPg;
								String ImageNamePg;
								
								Iterator<?> iterpg = pgObj.keys();
								while (iterpg.hasNext()) {
									String keypg = (String) iterpg.next();
									
									// Gallery entries follow the same pattern as start-up entries,
									// with the path in the value.
									ImagePathPg = pgObj.getString(keypg);
									String[] tokens = ImagePathPg.split("/");
									ImageNamePg = tokens[tokens.length-1];
									
									if (!RootActivity.imagesHolder.contains(ImagePathPg)) {
										RootActivity.imagesHolder.add(ImagePathPg);
									}
									
									saveType = "photogallery";
									saveImageLink = ImageNamePg;
									String saveImgCaption = " ";
									saveLinkToAdv = " ";	
									
									appInfoDM.createEntry(saveModifiedAt, saveType, saveImageLink, saveLinkToAdv, saveState, saveImgCaption, saveEnableAdmob, saveAdMobPublisherId, savePushPassword, saveLookUserId, saveAppname);
									countImg = countImg+1;
								}
								
								// In-app images are stored only when enableadmob is anything other
								// than the exact text "yes".
								if (!saveEnableAdmob.equals("yes")) {
									//inapp images
									JSONObject inObj = jsonObject.getJSONObject("inappads");
									
									String ImagePathInApp;
									String ImageNameInApp;
									
									Iterator<?> iterin = inObj.keys();
									while (iterin.hasNext()) {
										String keyin = (String) iterin.next();
										
										// The key is the image path and the value is the link
										// stored for the in-app entry.
										ImagePathInApp = keyin;
										String[] tokens = ImagePathInApp.split("/");
										ImageNameInApp = tokens[tokens.length-1];
										
										if (!RootActivity.imagesHolder.contains(ImagePathInApp)) {
											RootActivity.imagesHolder.add(ImagePathInApp);
										}
										
										saveType = "inappads";
										saveImageLink = ImageNameInApp;
										// The link target of an in-app entry comes from the value,
										// unlike the other groups, which store a single space.
										saveLinkToAdv = inObj.getString(keyin);	
										String saveImgCaption = " ";
										
										// Entries under this one fixed key are neither stored nor
										// counted. Their path was already added to imagesHolder
										// just above.
										if (!keyin.equals("take3dsenglish")) {
											appInfoDM.createEntry(saveModifiedAt, saveType, saveImageLink, saveLinkToAdv, saveState, saveImgCaption, saveEnableAdmob, saveAdMobPublisherId, savePushPassword, saveLookUserId, saveAppname);
											inapp.add(saveImageLink);
											countImg = countImg+1;
										}
									}
								}
							}
							appInfoDM.close();
						}
							
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						runOnUiThread(new Runnable() {
							public void run() {
								// call MenuHeader
								callMenuHeader();						
							}
						});
					}
				}
			}).start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// call MenuHeader
					callMenuHeader();						
				}
			});
		}
	}
	
	/**
	 * When menuHeaderBool is set, fetches the menu labels. The reply nests two levels: each
	 * top-level object holds label records, each with a language_code. Each record is inserted as
	 * a new row with all its captions, and nothing is updated or deleted here. The chain then
	 * continues with callFacilities.
	 */
	public void callMenuHeader() {
		if (menuHeaderBool) {
		
		postHttpMenuHeader = new HttpPost(appdomain + "MenuHeader/hotelingestpush.php");
		nameValuePairsMenuHeader = new ArrayList<NameValuePair>(1);
		nameValuePairsMenuHeader.add(new BasicNameValuePair("give_permission",
				getResources().getString(R.string.give_permission)));
		try {
			postHttpMenuHeader.setEntity(new UrlEncodedFormEntity(nameValuePairsMenuHeader));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		new Thread(new Runnable() {
			public void run() {
				
				try {
					responseMenuHeader = hcMenuHeader.execute(postHttpMenuHeader);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					updateTableId = null;
				}

				try {
				entityMenuHeader = responseMenuHeader.getEntity();
				
				try {
					inStream = entityMenuHeader.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String responsePhp = convertStreamToString(inStream);

				try {
					responseMenuHeader.getEntity().consumeContent();
					postHttpMenuHeader.getEntity().consumeContent();
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

					
					JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
					
					Iterator<?> iter = jsonResponse.keys();
					
					while (iter.hasNext()) {
						String key = (String) iter.next();
						
						
						// Each top-level object may hold several records, one per inner key.
						JSONObject jsonObject = jsonResponse.getJSONObject(key);
						
						Iterator<?> iterac = jsonObject.keys();
						// count restarts for each top-level object, so the first record of every
						// object goes through createEntryFirst.
						Integer count = 0;
						
						String saveModifiedAt;
						String saveHome;
						String saveBooking;
						String savePOIS;
						String saveSpecialOffers;
						String saveSocial;
						String saveMessages;
						String saveLanguage;
						String saveServicesAmenities;
						String saveAccommodation;
						String saveContactUs;
						String saveHotelInformation;
						String saveActivities;
						String saveFacilities;
						String savePhotoGallery;
						String saveFindUs;
						String saveWeather;
						String saveReservation;
						String saveHotelselection;
						
						while (iterac.hasNext()) {
							String keyof = (String) iterac.next();
							
							// The reply must supply every caption key below; a missing one throws
							// and ends processing of the whole reply.
							JSONObject fcObj = jsonObject.getJSONObject(keyof);
							saveModifiedAt = fcObj.getString("modifiedAt");
							saveHome = fcObj.getString("home");
							saveBooking = fcObj.getString("booking");
							savePOIS = fcObj.getString("pointsofinterest");
							saveSpecialOffers = fcObj.getString("specialoffers");
							saveSocial = fcObj.getString("socialnetworks");

							saveMessages = fcObj.getString("messages");
							saveLanguage = fcObj.getString("language_code");
							saveServicesAmenities = fcObj.getString("servicesamenities");
							saveAccommodation = fcObj.getString("accommodation");
							saveContactUs = fcObj.getString("contactus");
							
							saveHotelInformation = fcObj.getString("hotelinformation");
							saveActivities = fcObj.getString("activities");
							saveFacilities = fcObj.getString("facilities");
							savePhotoGallery = fcObj.getString("photogallery");
							saveFindUs = fcObj.getString("findus");
							
							saveWeather = fcObj.getString("weather");
							saveReservation = fcObj.getString("reservationrequestform");
							saveHotelselection = fcObj.getString("hotelselection");
							
							menuHeaderDM = new MenuHeaderDataManipulator(RootActivity.this);
							menuHeaderDM.open();
							// Each record opens and closes its own manipulator, so rows stored
							// before a later failure are kept.
							if (count > 0) {
								menuHeaderDM.createEntry(saveModifiedAt,
										saveLanguage, saveHome, saveHotelInformation, saveFindUs, saveContactUs, savePhotoGallery, savePOIS, saveSpecialOffers, saveAccommodation, saveSocial, saveBooking, saveActivities, saveServicesAmenities, saveMessages, saveFacilities, saveWeather, saveReservation, saveHotelselection);
							} else {
								menuHeaderDM.createEntryFirst(saveModifiedAt,
										saveLanguage, saveHome, saveHotelInformation, saveFindUs, saveContactUs, savePhotoGallery, savePOIS, saveSpecialOffers, saveAccommodation, saveSocial, saveBooking, saveActivities, saveServicesAmenities, saveMessages, saveFacilities, saveWeather, saveReservation, saveHotelselection);
							}
							menuHeaderDM.close();
							count = count+1;
						}
						
						
							
					}
						
					
						
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							// call FacilitiesBool
							callFacilities();						
						}
					});
				}
			}
		}).start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// call FacilitiesBool
					callFacilities();						
				}
			});
		}
	}
	
	/**
	 * When facilitiesBool is set, sends the local onlineid to modifiedat map as updateA_json, then
	 * applies each record of the reply. A known id is deleted when its state is "0" and updated
	 * otherwise; an unknown id is inserted. Image paths go to imagesHolder, and only the last path
	 * segment is stored. The chain then continues with callActivities.
	 */
	public void callFacilities() {
		
		// With no local rows, the request still sends one entry built from these start values,
		// which is {"0":"0"} here.
		String mobOnlineId = "0";
		String mobModifiedAt = "0";
		
		// Local rows become a JSON object keyed by online id, with the local modification date as
		// the value.
		JSONObject jUpdate = new JSONObject();
		ArrayList<String> idArray = new ArrayList<String>();
		
		if (facilitiesBool) {
			
			facilitiesDM = new FacilitiesDataManipulator(RootActivity.this);
			facilitiesDM.open();
			// getEntryIdDate is queried for the guard and again for the cursor that is walked. The
			// walk covers every row from first to last.
			if (facilitiesDM.getEntryIdDate() != null && facilitiesDM.getEntryIdDate().getCount() > 0) {
				Cursor c = facilitiesDM.getEntryIdDate();
	
		 		if (c.moveToFirst()) {
	                while (c.isAfterLast() == false) {
	                	mobOnlineId = c.getString(c.getColumnIndex("onlineid"));
	                	mobModifiedAt = c.getString(c.getColumnIndex("modifiedat"));
	                	// idArray holds the same ids as the JSON keys. Later it decides whether a
	                	// reply record is updated or inserted.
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
	 			// An empty table sends the start values, so the server always receives a non-empty
	 			// object.
	 			try {
					jUpdate.put(mobOnlineId, mobModifiedAt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	 		}
			facilitiesDM.close();
			
			String jObjSerialized = jUpdate.toString();
			
			postHttpFacilities = new HttpPost(appdomain + "Facilities/hotelingestpush.php");
			nameValuePairsFacilities = new ArrayList<NameValuePair>(1);
			nameValuePairsFacilities.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
			// For example, local rows (12, "300") and (15, "310") are sent as
			// {"12":"300","15":"310"}.
			nameValuePairsFacilities.add(new BasicNameValuePair("updateA_json", jObjSerialized));
			try {
				postHttpFacilities.setEntity(new UrlEncodedFormEntity(nameValuePairsFacilities));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		
		new Thread(new Runnable() {
			public void run() {
				
				try {
					// Any IOException clears updateTableId, so the update id is not recorded even
					// though other sections may have stored data.
					responseFacilities = hcFacilities.execute(postHttpFacilities);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					updateTableId = null;
				}

				try {
				entityFacilities = responseFacilities.getEntity();
				
				try {
					inStream = entityFacilities.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String responsePhp = convertStreamToString(inStream);

				try {
					responseFacilities.getEntity().consumeContent();
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

					
					// The reply nests two levels: outer keys group records, and each inner value
					// is one facility record.
					JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
					
					Iterator<?> iter = jsonResponse.keys();
					
					while (iter.hasNext()) {
						String key = (String) iter.next();
						
						
						JSONObject jsonObject = jsonResponse.getJSONObject(key);
						
						//fc-obj
						Iterator<?> iterfc = jsonObject.keys();
						
						
						while (iterfc.hasNext()) {
							String keyfc = (String) iterfc.next();
							
							// online_id and modifiedAt are read before the branch, so every record
							// must carry them.
							JSONObject fcObj = jsonObject.getJSONObject(keyfc);
							String saveModifiedAt = fcObj.getString("modifiedAt");
							
							String saveState;
							
							String saveOnlineid = fcObj.getString("online_id");
							String saveHotelId;
							
							String saveImageLink;
							String saveHotelDescription;
							String saveName;
							String savePriority;
							String saveLanguageCode;
							
							
							String saveEmail;
							String savePhone;
							
							// Membership in idArray decides the path. A known id with state "0" is
							// deleted, a known id with any other state is updated in place, and an
							// unknown id is inserted whatever its state.
							if (idArray.contains(saveOnlineid)){
								saveState = fcObj.getString("state");
								// A deleted record is only removed; no image or other field is
								// read.
								if (saveState.equals("0")) {
									facilitiesDM = new FacilitiesDataManipulator(RootActivity.this);
									facilitiesDM.open();
									facilitiesDM.deleteEntry(saveOnlineid);
									facilitiesDM.close();
								} else {

									String ImagePath = fcObj.getString("image_link");
									String[] tokens = ImagePath.split("/");
									String ImageName = tokens[tokens.length-1];
									
									if (!RootActivity.imagesHolder.contains(ImagePath)) {
										RootActivity.imagesHolder.add(ImagePath);
									}
									
									saveHotelId = fcObj.getString("hotel_id");
									saveImageLink = ImageName;
									saveName = fcObj.getString("nameforapp");
									saveHotelDescription = fcObj.getString("hotel_description");
									savePriority = fcObj.getString("priority");
									saveEmail = fcObj.getString("email");
									savePhone = fcObj.getString("phone");
									saveLanguageCode = fcObj.getString("language_code");
									
									// Pads the priority to four characters so text ordering agrees
									// with numeric ordering up to four digits. For example, "7"
									// becomes "0007", "42" becomes "0042" and "123" becomes
									// "0123", while "1000" and longer values stay as they are.
									if (savePriority.length()==1) {
										savePriority = "000"+savePriority;
									} else if (savePriority.length()==2) {
										savePriority = "00"+savePriority;
									} else if (savePriority.length()==3) {
										savePriority = "0"+savePriority;
									}
									
									facilitiesDM = new FacilitiesDataManipulator(RootActivity.this);
									facilitiesDM.open();
									facilitiesDM.updateEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveLanguageCode, saveImageLink, saveName, saveHotelDescription, savePriority, saveEmail, savePhone);
									facilitiesDM.close();
								} 
							} else {

								// The insert path reads the same fields as the update path,
								// including state, so a new record arriving with state "0" is
								// still inserted.
								saveState = fcObj.getString("state");
								String ImagePath = fcObj.getString("image_link");
									
								String[] tokens = ImagePath.split("/");
								String ImageName = tokens[tokens.length-1];
								
								if (!RootActivity.imagesHolder.contains(ImagePath)) {
									RootActivity.imagesHolder.add(ImagePath);
								}
								
								saveHotelId = fcObj.getString("hotel_id");
								saveImageLink = ImageName;
								saveName = fcObj.getString("nameforapp");
								saveHotelDescription = fcObj.getString("hotel_description");
								savePriority = fcObj.getString("priority");
								saveEmail = fcObj.getString("email");
								savePhone = fcObj.getString("phone");
								saveLanguageCode = fcObj.getString("language_code");
								
								if (savePriority.length()==1) {
									savePriority = "000"+savePriority;
								} else if (savePriority.length()==2) {
									savePriority = "00"+savePriority;
								} else if (savePriority.length()==3) {
									savePriority = "0"+savePriority;
								}
								
								facilitiesDM = new FacilitiesDataManipulator(RootActivity.this);
								facilitiesDM.open();
								// Each insert opens and closes its own manipulator, so rows
								// written before a later failure stay stored.
								facilitiesDM.createEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveLanguageCode, saveImageLink, saveName, saveHotelDescription, savePriority, saveEmail, savePhone);
								facilitiesDM.close();
							}
						}	
					}
						
					
						
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							// call ActivitiesBool
							callActivities();	
							
						}
					});
				}
			}
		}).start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// call ActivitiesBool
					callActivities();	
					
				}
			});
		}
	}
	
	/**
	 * Same flow as callFacilities, against the Activities script and table, followed by
	 * callAccomodation. Note that updateEntry and createEntry here take the description before the
	 * name and the priority before the image name.
	 */
	public void callActivities() {
		
		// Start values used only when the table is empty; the request then carries a single entry
		// built from them.
		String mobOnlineId = "";
		String mobModifiedAt = "";
		
		JSONObject jUpdate = new JSONObject();
		ArrayList<String> idArray = new ArrayList<String>();
		
		if (activitiesBool) {
			
			activitiesDM = new ActivitiesDataManipulator(RootActivity.this);
			activitiesDM.open();
			if (activitiesDM.getEntryIdDate() != null && activitiesDM.getEntryIdDate().getCount() > 0) {
				Cursor c = activitiesDM.getEntryIdDate();
	
		 		if (c.moveToFirst()) {
	                while (c.isAfterLast() == false) {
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
	 			try {
					jUpdate.put(mobOnlineId, mobModifiedAt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	 		}
			activitiesDM.close();
			
			String jObjSerialized = jUpdate.toString();
			
			postHttpActivities = new HttpPost(appdomain + "Activities/hotelingestpush.php");
			nameValuePairsActivities = new ArrayList<NameValuePair>(1);
			nameValuePairsActivities.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
			nameValuePairsActivities.add(new BasicNameValuePair("updateA_json", jObjSerialized));
			try {
				postHttpActivities.setEntity(new UrlEncodedFormEntity(nameValuePairsActivities));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		
		new Thread(new Runnable() {
			public void run() {
				
				try {
					responseActivities = hcActivities.execute(postHttpActivities);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					updateTableId = null;
				}

				try {
				entityActivities = responseActivities.getEntity();
				
				try {
					inStream = entityActivities.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String responsePhp = convertStreamToString(inStream);

				try {
					responseActivities.getEntity().consumeContent();
					postHttpActivities.getEntity().consumeContent();
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

					
					JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
					
					Iterator<?> iter = jsonResponse.keys();
					
					while (iter.hasNext()) {
						String key = (String) iter.next();
						
						
						JSONObject jsonObject = jsonResponse.getJSONObject(key);
						
						Iterator<?> iterac = jsonObject.keys();
						
						
						while (iterac.hasNext()) {
							String keyac = (String) iterac.next();
							
							JSONObject fcObj = jsonObject.getJSONObject(keyac);
							
							String saveModifiedAt = fcObj.getString("modifiedAt");
							
							String saveState;
							
							String saveOnlineid = fcObj.getString("online_id");
							String saveHotelId;
							
							String saveImageLink;
							String saveHotelDescription;
							String saveName;
							String savePriority;
							String saveLanguageCode;
							
							String saveEmail;
							String savePhone;
							
							// The same delete, update or insert rule as facilities; only known ids
							// can be deleted.
							if (idArray.contains(saveOnlineid)){
								saveState = fcObj.getString("state");
								if (saveState.equals("0")) {
									activitiesDM = new ActivitiesDataManipulator(RootActivity.this);
									activitiesDM.open();
									activitiesDM.deleteEntry(saveOnlineid);
									activitiesDM.close();
								} else {

									String ImagePath = fcObj.getString("image_link");
									String[] tokens = ImagePath.split("/");
									String ImageName = tokens[tokens.length-1];
									
									if (!RootActivity.imagesHolder.contains(ImagePath)) {
										RootActivity.imagesHolder.add(ImagePath);
									}
									
									saveHotelId = fcObj.getString("hotel_id");
									saveImageLink = ImageName;
									saveName = fcObj.getString("nameforapp");
									saveHotelDescription = fcObj.getString("hotel_description");
									savePriority = fcObj.getString("priority");
									saveEmail = fcObj.getString("email");
									savePhone = fcObj.getString("phone");
									saveLanguageCode = fcObj.getString("language_code");
									
									if (savePriority.length()==1) {
										savePriority = "000"+savePriority;
									} else if (savePriority.length()==2) {
										savePriority = "00"+savePriority;
									} else if (savePriority.length()==3) {
										savePriority = "0"+savePriority;
									}
									
									activitiesDM = new ActivitiesDataManipulator(RootActivity.this);
									activitiesDM.open();
									// Argument order differs from the facilities call:
									// description, name, priority, then image.
									activitiesDM.updateEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveLanguageCode, saveHotelDescription, saveName, savePriority, saveImageLink, saveEmail, savePhone);
									activitiesDM.close();
								} 
							} else {

								saveState = fcObj.getString("state");
								String ImagePath = fcObj.getString("image_link");
									
									
								
								String[] tokens = ImagePath.split("/");
								String ImageName = tokens[tokens.length-1];
								
								if (!RootActivity.imagesHolder.contains(ImagePath)) {
									RootActivity.imagesHolder.add(ImagePath);
								}
								
								saveHotelId = fcObj.getString("hotel_id");
								saveImageLink = ImageName;
								saveName = fcObj.getString("nameforapp");
								saveHotelDescription = fcObj.getString("hotel_description");
								savePriority = fcObj.getString("priority");
								saveEmail = fcObj.getString("email");
								savePhone = fcObj.getString("phone");
								saveLanguageCode = fcObj.getString("language_code");
								
								
								
								if (savePriority.length()==1) {
									savePriority = "000"+savePriority;
								} else if (savePriority.length()==2) {
									savePriority = "00"+savePriority;
								} else if (savePriority.length()==3) {
									savePriority = "0"+savePriority;
								}
								
								activitiesDM = new ActivitiesDataManipulator(RootActivity.this);
								activitiesDM.open();
								activitiesDM.createEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveLanguageCode, saveHotelDescription, saveName, savePriority, saveImageLink, saveEmail, savePhone);
								activitiesDM.close();
							}
							
						}	
					}
						
					
						
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							// call AccomodationBool
							callAccomodation();							
						}
					});
				}
			}
		}).start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// call AccomodationBool
					callAccomodation();										
				}
			});
		}
	}
	
	/**
	 * Same request flow as callFacilities, but each top-level object is one room. Its child "0"
	 * supplies the online_id used for all of the room's records. The other non-gallery keys are
	 * records applied by the usual delete, update or insert rule, and gallery_hotel lists the
	 * room's images. The chain then continues with callBooking.
	 */
	public void callAccomodation() {
		
		String mobOnlineId = "";
		String mobModifiedAt = "";
		
		JSONObject jUpdate = new JSONObject();
		ArrayList<String> idArray = new ArrayList<String>();
		
		if (accomodationBool) {
			
			accomodationDM = new AccomodationDataManipulator(RootActivity.this);
			accomodationDM.open();
			if (accomodationDM.getEntryIdDate() != null && accomodationDM.getEntryIdDate().getCount() > 0) {
				Cursor c = accomodationDM.getEntryIdDate();
	
		 		if (c.moveToFirst()) {
	                while (c.isAfterLast() == false) {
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
	 			try {
					jUpdate.put(mobOnlineId, mobModifiedAt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	 		}
			accomodationDM.close();
			
			String jObjSerialized = jUpdate.toString();
			
			postHttpAccomodation = new HttpPost(appdomain + "Accomodation/hotelingestpush.php");
			nameValuePairsAccomodation = new ArrayList<NameValuePair>(1);
			nameValuePairsAccomodation.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
			nameValuePairsAccomodation.add(new BasicNameValuePair("updateA_json", jObjSerialized));
			try {
				postHttpAccomodation.setEntity(new UrlEncodedFormEntity(nameValuePairsAccomodation));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		
		new Thread(new Runnable() {
			public void run() {
				
				try {
					responseAccomodation = hcAccomodation.execute(postHttpAccomodation);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					updateTableId = null;
				}

				try {
				entityAccomodation = responseAccomodation.getEntity();
				
				try {
					inStream = entityAccomodation.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String responsePhp = convertStreamToString(inStream);

				try {
					responseAccomodation.getEntity().consumeContent();
					postHttpAccomodation.getEntity().consumeContent();
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

					
					JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
					
					Iterator<?> iter = jsonResponse.keys();
					
					while (iter.hasNext()) {
						String key = (String) iter.next();
						
						JSONObject jsonObject = jsonResponse.getJSONObject(key);
						
						
						// Read before the key loop, so every record and the gallery of this object
						// share one id. An object without a "0" child throws and ends processing
						// of the whole reply.
						String saveOnlineid = jsonObject.getJSONObject("0").getString("online_id");
						
						String saveModifiedAt;
						String saveState;
						String saveHotelId;
						String saveServicies;
						String saveHotelDescription;
						String saveLanguageCode;
						
						String saveNameForApp;
						String savePriority;
						
						JSONObject ccObj;
						
						// Key order decides whether the records or the gallery of a room are
						// stored first; both use the same saveOnlineid.
						Iterator<?> itercc = jsonObject.keys();
						
						while (itercc.hasNext()) {
							String keycc = (String) itercc.next();
							// Keys other than gallery_hotel are records, and gallery_hotel holds
							// image paths keyed by position.
							if (!keycc.equals("gallery_hotel")) {
							
								ccObj = jsonObject.getJSONObject(keycc);
								saveModifiedAt = ccObj.getString("modifiedAt");
								
								saveState = ccObj.getString("state");
								
									// Because all records of a room share the id, a room already
									// stored gets each of its records updated, or deleted when the
									// state is "0".
									if (idArray.contains(saveOnlineid)){
										if (saveState.equals("0")) {
											accomodationDM = new AccomodationDataManipulator(RootActivity.this);
											accomodationDM.open();
											accomodationDM.deleteEntry(saveOnlineid);
											accomodationDM.close();
										} else {
											saveHotelId = ccObj.getString("hotel_id");
											saveServicies = ccObj.getString("services_amenities");
											saveHotelDescription = ccObj.getString("hotel_description");
											saveNameForApp = ccObj.getString("nameforapp");
											savePriority = ccObj.getString("priority");
											saveLanguageCode = ccObj.getString("language_code");
											
											if (savePriority.length()==1) {
												savePriority = "000"+savePriority;
											} else if (savePriority.length()==2) {
												savePriority = "00"+savePriority;
											} else if (savePriority.length()==3) {
												savePriority = "0"+savePriority;
											}
											
											accomodationDM = new AccomodationDataManipulator(RootActivity.this);
											accomodationDM.open();
											accomodationDM.updateEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveLanguageCode, saveHotelDescription, saveServicies, saveNameForApp, savePriority);
											accomodationDM.close();
										} 
									} else {
										saveHotelId = ccObj.getString("hotel_id");
										saveServicies = ccObj.getString("services_amenities");
										saveHotelDescription = ccObj.getString("hotel_description");
										saveNameForApp = ccObj.getString("nameforapp");
										savePriority = ccObj.getString("priority");
										saveLanguageCode = ccObj.getString("language_code");
										
										if (savePriority.length()==1) {
											savePriority = "000"+savePriority;
										} else if (savePriority.length()==2) {
											savePriority = "00"+savePriority;
										} else if (savePriority.length()==3) {
											savePriority = "0"+savePriority;
										}
										
										accomodationDM = new AccomodationDataManipulator(RootActivity.this);
										accomodationDM.open();
										accomodationDM.createEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveLanguageCode, saveHotelDescription, saveServicies, saveNameForApp, savePriority);
										accomodationDM.close();
									 }
								} else {
									// The gallery object maps keys to image paths; only the last
									// segment of each path is stored against the room id.
									ccObj = jsonObject.getJSONObject (keycc);
									
									Iterator<?> iterga = ccObj.keys();
									String saveImageLink;
									String ImagePath;
									String ImageName;
									int countAccImg = 0;
									while (iterga.hasNext()) {
										String keyga = (String) iterga.next();
										// The value, not the key, is the image path here.
										saveImageLink = ccObj.getString(keyga);
										ImagePath = saveImageLink;
										String[] tokens = ImagePath.split("/");
										ImageName = tokens[tokens.length-1];
										if (!RootActivity.imagesHolder.contains(ImagePath)) {
											RootActivity.imagesHolder.add(ImagePath);
										}
										
										accomodationGalleryDM = new AccomodationGalleryDataManipulator(RootActivity.this);
										accomodationGalleryDM.open();
										// The first image of a room deletes that room's stored
										// gallery rows before inserting. The stored gallery is
										// therefore replaced by the images listed in this reply,
										// and countAccImg starts again at 0 for each room.
										if (countAccImg > 0) {
											accomodationGalleryDM.createEntry(saveOnlineid, ImageName);
										} else {
											accomodationGalleryDM.deleteEntryByRommId(saveOnlineid);
											accomodationGalleryDM.createEntry(saveOnlineid, ImageName);
										}
										accomodationGalleryDM.close();
										countAccImg = countAccImg + 1;
									}
								}
							}

						
					}	
						
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							// call BookingBool
							callBooking();	
						}
					});
				}
			}
		}).start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// call BookingBool
					callBooking();	
				}
			});
		}
	}
	
	/**
	 * Same flow as callFacilities for booking links, but the reply is flat: each top-level value
	 * is one record with online_id, state, image_link, booking_link, name and priority. The chain
	 * then continues with callHotelInfo.
	 */
	public void callBooking(){
		String mobOnlineId = "";
		String mobModifiedAt = "";
		
		JSONObject jUpdate = new JSONObject();
		ArrayList<String> idArray = new ArrayList<String>();
		
		if (bookingBool) {
			
			bookingDM = new BookingDataManipulator(RootActivity.this);
			bookingDM.open();
			if (bookingDM.getEntryIdDate() != null && bookingDM.getEntryIdDate().getCount() > 0) {
				Cursor c = bookingDM.getEntryIdDate();
	
		 		if (c.moveToFirst()) {
	                while (c.isAfterLast() == false) {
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
	 			try {
					jUpdate.put(mobOnlineId, mobModifiedAt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	 		}
			bookingDM.close();
			
			String jObjSerialized = jUpdate.toString();
			
			postHttpBooking = new HttpPost(appdomain + "Booking/hotelingestpush.php");
			nameValuePairsBooking = new ArrayList<NameValuePair>(1);
			nameValuePairsBooking.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
			nameValuePairsBooking.add(new BasicNameValuePair("updateA_json", jObjSerialized));
			try {
				postHttpBooking.setEntity(new UrlEncodedFormEntity(nameValuePairsBooking));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		
		new Thread(new Runnable() {
			public void run() {
				
				try {
					responseBooking = hcBooking.execute(postHttpBooking);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					updateTableId = null;
				}

				try {
				entityBooking = responseBooking.getEntity();
				
				try {
					inStream = entityBooking.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String responsePhp = convertStreamToString(inStream);

				try {
					responseBooking.getEntity().consumeContent();
					postHttpBooking.getEntity().consumeContent();
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

					
					JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
					
					Iterator<?> iter = jsonResponse.keys();
					
					while (iter.hasNext()) {
						String key = (String) iter.next();
						
						JSONObject jsonObject = jsonResponse.getJSONObject(key);
						
						// Fields are read directly from the top-level value, with no inner loop as
						// in facilities or offers.
						String saveModifiedAt = jsonObject.getString("modifiedAt");
						
						String saveState;
						
						// A record missing online_id or modifiedAt throws here and ends processing
						// of the rest of the reply.
						String saveOnlineid = jsonObject.getString("online_id");
						String saveHotelId;
						
						String saveImageLink;
						String saveBookingLink;
						String saveName;
						String savePriority;

						// The same rule as the other sections: delete on state "0" for known ids,
						// update for other known ids, insert for unknown ids.
						if (idArray.contains(saveOnlineid)){
							saveState = jsonObject.getString("state");
							if (saveState.equals("0")) {
								bookingDM = new BookingDataManipulator(RootActivity.this);
								bookingDM.open();
								bookingDM.deleteEntry(saveOnlineid);
								bookingDM.close();
							} else {
								String ImagePath = jsonObject.getString("image_link");
								String[] tokens = ImagePath.split("/");
								String ImageName = tokens[tokens.length-1];
								
								if (!RootActivity.imagesHolder.contains(ImagePath)) {
									RootActivity.imagesHolder.add(ImagePath);
								}
								
								saveHotelId = jsonObject.getString("hotel_id");
								saveImageLink = ImageName;
								saveBookingLink = jsonObject.getString("booking_link");
								saveName = jsonObject.getString("name");
								savePriority = jsonObject.getString("priority");
								
								if (savePriority.length()==1) {
									savePriority = "000"+savePriority;
								} else if (savePriority.length()==2) {
									savePriority = "00"+savePriority;
								} else if (savePriority.length()==3) {
									savePriority = "0"+savePriority;
								}
								
								bookingDM = new BookingDataManipulator(RootActivity.this);
								bookingDM.open();
								bookingDM.updateEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveBookingLink, saveImageLink, saveName, savePriority);
								bookingDM.close();
							} 
						} else {
							saveState = jsonObject.getString("state");
							String ImagePath = jsonObject.getString("image_link");
							String[] tokens = ImagePath.split("/");
							String ImageName = tokens[tokens.length-1];
							
							if (!RootActivity.imagesHolder.contains(ImagePath)) {
								RootActivity.imagesHolder.add(ImagePath);
							}
							
							saveHotelId = jsonObject.getString("hotel_id");
							saveImageLink = ImageName;
							saveBookingLink = jsonObject.getString("booking_link");
							saveName = jsonObject.getString("name");
							savePriority = jsonObject.getString("priority");
							
							
							if (savePriority.length()==1) {
								savePriority = "000"+savePriority;
							} else if (savePriority.length()==2) {
								savePriority = "00"+savePriority;
							} else if (savePriority.length()==3) {
								savePriority = "0"+savePriority;
							}
							
							bookingDM = new BookingDataManipulator(RootActivity.this);
							bookingDM.open();
							bookingDM.createEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveBookingLink, saveImageLink, saveName, savePriority);
							bookingDM.close();
						}
						
					}	
						
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							// call HotelInfoBool
							callHotelInfo();
									
						}
					});
				}
			}
		}).start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// call HotelInfoBool
					callHotelInfo();	
				}
			});
		}
	}
	
/**
 * Same flow as callAccomodation, for hotel records. Local ids come from the hotelid column, each
 * object's child "0" supplies online_id, and gallery rows are replaced per hotel through
 * deleteEntryByHotelId. The chain then continues with callOffers.
 */
public void callHotelInfo() {
		
		String mobOnlineId = "";
		String mobModifiedAt = "";
		
		JSONObject jUpdate = new JSONObject();
		ArrayList<String> idArray = new ArrayList<String>();
		
		if (hotelInfoBool) {
			
			hotelInfoDM = new HotelInfoDataManipulator(RootActivity.this);
			hotelInfoDM.open();
			if (hotelInfoDM.getEntryIdDate() != null && hotelInfoDM.getEntryIdDate().getCount() > 0) {
				Cursor c = hotelInfoDM.getEntryIdDate();
	
		 		if (c.moveToFirst()) {
	                while (c.isAfterLast() == false) {
	                	// Local ids are read from hotelid, not onlineid, and are matched against
	                	// the online_id in the reply.
	                	mobOnlineId = c.getString(c.getColumnIndex("hotelid"));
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
	 			try {
					jUpdate.put(mobOnlineId, mobModifiedAt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	 		}
			hotelInfoDM.close();
			
			String jObjSerialized = jUpdate.toString();
			
			postHttpHotelInfo = new HttpPost(appdomain + "HotelInfo/hotelingestpush.php");
			nameValuePairsHotelInfo = new ArrayList<NameValuePair>(1);
			nameValuePairsHotelInfo.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
			nameValuePairsHotelInfo.add(new BasicNameValuePair("updateA_json", jObjSerialized));
			try {
				postHttpHotelInfo.setEntity(new UrlEncodedFormEntity(nameValuePairsHotelInfo));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		
		new Thread(new Runnable() {
			public void run() {
				
				try {
					responseHotelInfo = hcHotelInfo.execute(postHttpHotelInfo);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					updateTableId = null;
				}

				try {
				entityHotelInfo = responseHotelInfo.getEntity();
				
				try {
					inStream = entityHotelInfo.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String responsePhp = convertStreamToString(inStream);

				try {
					responseHotelInfo.getEntity().consumeContent();
					postHttpHotelInfo.getEntity().consumeContent();
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

					
					// Each top-level object is one hotel; its keys are records plus an optional
					// gallery_hotel.
					JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
					
							Iterator<?> iter = jsonResponse.keys();
							while (iter.hasNext()) {
								String key = (String) iter.next();
								
								JSONObject jsonObject = jsonResponse.getJSONObject(key);
								
								// Every key of the hotel object is visited, including "0" itself,
								// which is also a record.
								Iterator<?> iterhi = jsonObject.keys();
								while (iterhi.hasNext()) {
									String keyhi = (String) iterhi.next();
								
									// Looked up inside the key loop, so child "0" is read again
									// for every key; the value is the same each time.
									String saveOnlineid = jsonObject.getJSONObject("0").getString("online_id");
									
									
									String saveModifiedAt;
									
									String saveState;
									

									String saveName;
									String saveAddress;
									
									
									String savePhoneInternational;
									String savePhoneLocal;
									
									String saveEmail;
									String saveWebsite;
									
									String saveDescription;
									String saveServicesAmenities;
									String saveLogitude;
									String saveLatitude;
									String saveReservationForm;
									String saveReservationFormEmail;
									
									String saveWeather;
									String saveWeatherLink;
									String savePriority;
									String saveLanguageCode;
									
									JSONObject hiObj;
									
									// Keys other than gallery_hotel are records; gallery_hotel
									// holds image paths keyed by position.
									if (!keyhi.equals("gallery_hotel")) {
										
										hiObj = jsonObject.getJSONObject(keyhi);
										
										saveModifiedAt = hiObj.getString("modifiedAt");
										
										saveState = hiObj.getString("state");

										if (idArray.contains(saveOnlineid)){
											if (saveState.equals("0")) {
												hotelInfoDM = new HotelInfoDataManipulator(RootActivity.this);
												hotelInfoDM.open();
												hotelInfoDM.deleteEntry(saveOnlineid);
												hotelInfoDM.close();
											} else {
												
												String ImagePath = hiObj.getString("image_link");
												String[] tokens = ImagePath.split("/");
												String ImageName = tokens[tokens.length-1];
												
												if (!RootActivity.imagesHolder.contains(ImagePath)) {
													RootActivity.imagesHolder.add(ImagePath);
												}
												
												saveName = hiObj.getString("nameforapp");
												saveAddress = hiObj.getString("address");
												
												savePhoneInternational = hiObj.getString("phoneinternational");
												savePhoneLocal = hiObj.getString("phonelocal");
												
												saveEmail = hiObj.getString("email");
												saveWebsite = hiObj.getString("website");
												
												saveDescription = hiObj.getString("hotel_description");
												saveServicesAmenities = hiObj.getString("services_amenities");
												saveLogitude = hiObj.getString("longitude");
												saveLatitude = hiObj.getString("latitude");
												saveReservationForm = hiObj.getString("reservationrequestform");
												saveReservationFormEmail = hiObj.getString("reservationrequestformemail");
												
												saveWeather = hiObj.getString("enableweather");
												saveWeatherLink = hiObj.getString("weatherlink");
												savePriority = hiObj.getString("priority");
												saveLanguageCode = hiObj.getString("language_code");
												
												if (savePriority.length()==1) {
													savePriority = "000"+savePriority;
												} else if (savePriority.length()==2) {
													savePriority = "00"+savePriority;
												} else if (savePriority.length()==3) {
													savePriority = "0"+savePriority;
												}
												
												hotelInfoDM = new HotelInfoDataManipulator(RootActivity.this);
												hotelInfoDM.open();
												// The image name is passed last, after the language
												// code and the padded priority.
												hotelInfoDM.updateEntry(saveModifiedAt, saveState, saveOnlineid, saveName, saveAddress, savePhoneInternational, savePhoneLocal, saveEmail, saveWebsite, saveDescription, saveServicesAmenities, saveLogitude, saveLatitude, saveReservationForm, saveReservationFormEmail, saveWeather, saveWeatherLink, saveLanguageCode, savePriority, ImageName);
												hotelInfoDM.close();
											} 
										} else {
											
											String ImagePath = hiObj.getString("image_link");
											String[] tokens = ImagePath.split("/");
											String ImageName = tokens[tokens.length-1];
											
											if (!RootActivity.imagesHolder.contains(ImagePath)) {
												RootActivity.imagesHolder.add(ImagePath);
											}
											
											saveName = hiObj.getString("nameforapp");
											saveAddress = hiObj.getString("address");
											
											savePhoneInternational = hiObj.getString("phoneinternational");
											savePhoneLocal = hiObj.getString("phonelocal");
											
											saveEmail = hiObj.getString("email");
											saveWebsite = hiObj.getString("website");
											
											saveDescription = hiObj.getString("hotel_description");
											saveServicesAmenities = hiObj.getString("services_amenities");
											saveLogitude = hiObj.getString("longitude");
											saveLatitude = hiObj.getString("latitude");
											saveReservationForm = hiObj.getString("reservationrequestform");
											saveReservationFormEmail = hiObj.getString("reservationrequestformemail");
											
											saveWeather = hiObj.getString("enableweather");
											saveWeatherLink = hiObj.getString("weatherlink");
											savePriority = hiObj.getString("priority");
											saveLanguageCode = hiObj.getString("language_code");
											
											if (savePriority.length()==1) {
												savePriority = "000"+savePriority;
											} else if (savePriority.length()==2) {
												savePriority = "00"+savePriority;
											} else if (savePriority.length()==3) {
												savePriority = "0"+savePriority;
											}
											
											hotelInfoDM = new HotelInfoDataManipulator(RootActivity.this);
											hotelInfoDM.open();
											hotelInfoDM.createEntry(saveModifiedAt, saveState, saveOnlineid, saveName, saveAddress, savePhoneInternational, savePhoneLocal, saveEmail, saveWebsite, saveDescription, saveServicesAmenities, saveLogitude, saveLatitude, saveReservationForm, saveReservationFormEmail, saveWeather, saveWeatherLink, saveLanguageCode, savePriority, ImageName);
											hotelInfoDM.close();
										}
									} else {
										JSONObject jobj = jsonObject.getJSONObject(keyhi);
										
										Iterator<?> iterhig = jobj.keys();
										String ImagePath;
										String ImageName;
										
										// Starts at 0 for each gallery, so the first image of each
										// hotel clears that hotel's stored gallery.
										int counthotImg = 0;
										while (iterhig.hasNext()) {
											String keyhig = (String) iterhig.next();
											ImagePath = jobj.getString(keyhig);
											String[] tokens = ImagePath.split("/");
											ImageName = tokens[tokens.length-1];
											
											if (!RootActivity.imagesHolder.contains(ImagePath)) {
												RootActivity.imagesHolder.add(ImagePath);
											}
											
											hotelInfoGalleryDM = new HotelInfoGalleryDataManipulator(RootActivity.this);
											hotelInfoGalleryDM.open();
											// Later images are only inserted. The result is that
											// the stored gallery holds exactly the paths listed in
											// this reply.
											if (counthotImg > 0) {
												hotelInfoGalleryDM.createEntry(saveOnlineid, ImageName);
											} else {
												hotelInfoGalleryDM.deleteEntryByHotelId(saveOnlineid);
												hotelInfoGalleryDM.createEntry(saveOnlineid, ImageName);
											}
											hotelInfoGalleryDM.close();
											counthotImg = counthotImg +1;
										}
									}	
								}
							}
					 
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							// call OffersBool
							callOffers();
									
						}
					});
				}
			}
		}).start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// call OffersBool
					callOffers();	
				}
			});
		}
	}

/**
 * Same flow as callFacilities for offers. Offers carry no image, so nothing is added to
 * imagesHolder. The chain then continues with callPOIS.
 */
public void callOffers() {
	
	String mobOnlineId = "";
	String mobModifiedAt = "";
	
	JSONObject jUpdate = new JSONObject();
	ArrayList<String> idArray = new ArrayList<String>();
	
	if (offersBool) {
		
		offersDM = new OffersDataManipulator(RootActivity.this);
		offersDM.open();
		if (offersDM.getEntryIdDate() != null && offersDM.getEntryIdDate().getCount() > 0) {
			Cursor c = offersDM.getEntryIdDate();

	 		if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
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
 			try {
				jUpdate.put(mobOnlineId, mobModifiedAt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
 		}
		offersDM.close();
		
		String jObjSerialized = jUpdate.toString();
		
		postHttpOffers = new HttpPost(appdomain + "Offers/hotelingestpush.php");
		nameValuePairsOffers = new ArrayList<NameValuePair>(1);
		nameValuePairsOffers.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
		nameValuePairsOffers.add(new BasicNameValuePair("updateA_json", jObjSerialized));
		try {
			postHttpOffers.setEntity(new UrlEncodedFormEntity(nameValuePairsOffers));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	
	new Thread(new Runnable() {
		public void run() {
			
			try {
				responseOffers = hcOffers.execute(postHttpOffers);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				updateTableId = null;
			}

			try {
			entityOffers = responseOffers.getEntity();
			
			try {
				inStream = entityOffers.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String responsePhp = convertStreamToString(inStream);

			try {
				responseOffers.getEntity().consumeContent();
				postHttpOffers.getEntity().consumeContent();
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

				
				JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
				
				Iterator<?> iter = jsonResponse.keys();
				
				while (iter.hasNext()) {
					String key = (String) iter.next();
					
					
					JSONObject jsonObject = jsonResponse.getJSONObject(key);
					
					Iterator<?> iterac = jsonObject.keys();
					
					
					while (iterac.hasNext()) {
						String keyof = (String) iterac.next();
						
						JSONObject fcObj = jsonObject.getJSONObject(keyof);
						
						String saveModifiedAt = fcObj.getString("modifiedAt");
						
						String saveState;
						
						String saveOnlineid = fcObj.getString("online_id");
						String saveHotelId;
						
						String saveHotelDescription;
						String savePriority;
						String saveTitle;
						
						
						String saveEnableExtraInfo;
						String saveExtraInfoLink;
						String saveLanguageCode;
						
						
						// Known ids with state "0" are deleted; other known ids are updated with
						// the title, extra-info fields and padded priority.
						if (idArray.contains(saveOnlineid)){
							saveState = fcObj.getString("state");
							if (saveState.equals("0")) {
								offersDM = new OffersDataManipulator(RootActivity.this);
								offersDM.open();
								offersDM.deleteEntry(saveOnlineid);
								offersDM.close();
							} else {
								saveHotelId = fcObj.getString("hotel_id");
								saveHotelDescription = fcObj.getString("hotel_description");
								savePriority = fcObj.getString("priority");
								saveTitle = fcObj.getString("title");
								
								saveEnableExtraInfo = fcObj.getString("enableextrainfo");
								saveExtraInfoLink = fcObj.getString("extrainfolink");
								saveLanguageCode = fcObj.getString("language_code");
								
								if (savePriority.length()==1) {
									savePriority = "000"+savePriority;
								} else if (savePriority.length()==2) {
									savePriority = "00"+savePriority;
								} else if (savePriority.length()==3) {
									savePriority = "0"+savePriority;
								}
								
								offersDM = new OffersDataManipulator(RootActivity.this);
								offersDM.open();
								// Argument order: description, priority, extra-info link, enable
								// flag, then title.
								offersDM.updateEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveLanguageCode, saveHotelDescription, savePriority, saveExtraInfoLink, saveEnableExtraInfo, saveTitle);
								offersDM.close();
							} 
						} else {
							saveState = fcObj.getString("state");
							saveHotelId = fcObj.getString("hotel_id");
							saveHotelDescription = fcObj.getString("hotel_description");
							savePriority = fcObj.getString("priority");
							saveTitle = fcObj.getString("title");
							
							saveEnableExtraInfo = fcObj.getString("enableextrainfo");
							saveExtraInfoLink = fcObj.getString("extrainfolink");
							saveLanguageCode = fcObj.getString("language_code");
							
							if (savePriority.length()==1) {
								savePriority = "000"+savePriority;
							} else if (savePriority.length()==2) {
								savePriority = "00"+savePriority;
							} else if (savePriority.length()==3) {
								savePriority = "0"+savePriority;
							}
							
							offersDM = new OffersDataManipulator(RootActivity.this);
							offersDM.open();
							offersDM.createEntry(saveModifiedAt, saveState, saveOnlineid, saveHotelId, saveLanguageCode, saveHotelDescription, savePriority, saveExtraInfoLink, saveEnableExtraInfo, saveTitle);
							offersDM.close();
						}
						
					}	
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runOnUiThread(new Runnable() {
					public void run() {
						// call PoisBool
						callPOIS();
								
					}
				});
			}
		}
	}).start();
	} else {
		runOnUiThread(new Runnable() {
			public void run() {
				// call PoisBool
				callPOIS();	
			}
		});
	}
}


/**
 * Same request flow as callFacilities, but the reply is flat. Most keys hold one point record, and
 * the key assoc_categories_images holds category images stored in the POIS categories table.
 * Points carry no priority, so nothing is padded. The chain then continues with callSocial.
 */
public void callPOIS() {
	
	String mobOnlineId = "";
	String mobModifiedAt = "";
	
	JSONObject jUpdate = new JSONObject();
	ArrayList<String> idArray = new ArrayList<String>();
	
	if (poisBool) {
		
		poisDM = new POISDataManipulator(RootActivity.this);
		poisDM.open();
		if (poisDM.getEntryIdDate() != null && poisDM.getEntryIdDate().getCount() > 0) {
			Cursor c = poisDM.getEntryIdDate();

	 		if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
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
			try {
				jUpdate.put(mobOnlineId, mobModifiedAt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
 		}
		poisDM.close();
		
		String jObjSerialized = jUpdate.toString();
		
		postHttpPOIS = new HttpPost(appdomain + "POIS/hotelingestpush.php");
		nameValuePairsPOIS = new ArrayList<NameValuePair>(1);
		nameValuePairsPOIS.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
		nameValuePairsPOIS.add(new BasicNameValuePair("updateA_json", jObjSerialized));
		try {
			postHttpPOIS.setEntity(new UrlEncodedFormEntity(nameValuePairsPOIS));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	
	new Thread(new Runnable() {
		public void run() {
			
			try {
				responsePOIS = hcPOIS.execute(postHttpPOIS);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				updateTableId = null;
			}

			try {
			entityPOIS = responsePOIS.getEntity();
			
			try {
				inStream = entityPOIS.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String responsePhp = convertStreamToString(inStream);

			try {
				responsePOIS.getEntity().consumeContent();
				postHttpPOIS.getEntity().consumeContent();
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

				
				JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
				
				Iterator<?> iter = jsonResponse.keys();
				// Counts the top-level keys processed, including the categories key. Its only use
				// is to decide whether stored category rows are cleared.
				int countImg = 0;
				while (iter.hasNext()) {
					String key = (String) iter.next();
					
					// Every key except the categories key must be a point record with modifiedAt
					// and online_id.
					if (!key.equals("assoc_categories_images")) {
						JSONObject jsonObject = jsonResponse.getJSONObject(key);
						
						String saveModifiedAt = jsonObject.getString("modifiedAt");
	
						String saveState;
						
						String saveOnlineId = jsonObject.getString("online_id");
						String saveName;
						String saveHotelId;
						String savelongitude;
						String savelatitude;
						String saveCategoryId;
						
						// Points follow the same delete, update or insert rule, keyed by the local
						// onlineid list.
						if (idArray.contains(saveOnlineId)){
							saveState = jsonObject.getString("state");
							if (saveState.equals("0")) {
								poisDM = new POISDataManipulator(RootActivity.this);
								poisDM.open();
								poisDM.deleteEntry(saveOnlineId);
								poisDM.close();
							} else {
								saveName = jsonObject.getString("name");
								saveHotelId = jsonObject.getString("hotel_id");
								// Longitude is read from the key spelled longtitude, and the
								// manipulator receives latitude before longitude.
								savelongitude = jsonObject.getString("longtitude");
								savelatitude = jsonObject.getString("latitude");
								saveCategoryId = jsonObject.getString("category_id");
								
								
								poisDM = new POISDataManipulator(RootActivity.this);
								poisDM.open();
								poisDM.updateEntry(saveModifiedAt, saveState, saveOnlineId, saveHotelId, savelatitude, savelongitude, saveName, saveCategoryId);
								poisDM.close();
							} 
						} else {
							saveState = jsonObject.getString("state");
							saveName = jsonObject.getString("name");
							saveHotelId = jsonObject.getString("hotel_id");
							savelongitude = jsonObject.getString("longtitude");
							savelatitude = jsonObject.getString("latitude");
							saveCategoryId = jsonObject.getString("category_id");
	
							
							poisDM = new POISDataManipulator(RootActivity.this);
							poisDM.open();
							poisDM.createEntry(saveModifiedAt, saveState, saveOnlineId, saveHotelId, savelatitude, savelongitude, saveName, saveCategoryId);
							poisDM.close();
						}
					} else {
						
						// Each value under the categories key is an object with category_image and
						// category_id.
						JSONObject jobj = jsonResponse.getJSONObject(key);
						
						Iterator<?> iterhig = jobj.keys();
						String ImagePath;
						String ImageName;
						while (iterhig.hasNext()) {
							String keyhig = (String) iterhig.next();
							
							JSONObject jObj = jobj.getJSONObject(keyhig);
							
							// The category image path joins imagesHolder, and its last segment is
							// stored against the category id.
							ImagePath = jObj.getString("category_image");
							String[] tokens = ImagePath.split("/");
							ImageName = tokens[tokens.length-1];
							
							if (!RootActivity.imagesHolder.contains(ImagePath)) {
								RootActivity.imagesHolder.add(ImagePath);
							}
							
							String saveCategoryId = jObj.getString("category_id");
							poisCategoriesDM = new POISCategoriesDataManipulator(RootActivity.this);
							poisCategoriesDM.open();
							// countImg is 0 only when the categories key comes first in the reply.
							// In that case each category's stored rows are deleted before its
							// image is inserted; otherwise images are inserted without deleting.
							// For example, keys [assoc_categories_images, 7] clear and refill,
							// while keys [7, assoc_categories_images] only insert.
							if (countImg > 0) {
								poisCategoriesDM.createEntry(saveCategoryId, ImageName);
							} else {
								poisCategoriesDM.deleteEntryByCategoryId(saveCategoryId);
								poisCategoriesDM.createEntry(saveCategoryId, ImageName);
							}
							poisCategoriesDM.close();
							
						}
					}	
					countImg = countImg +1;
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runOnUiThread(new Runnable() {
					public void run() {
						// call SocialBool
						callSocial();
								
					}
				});
			}
		}
	}).start();
	} else {
		runOnUiThread(new Runnable() {
			public void run() {
				// call SocialBool
				callSocial();	
			}
		});
	}
}

/**
 * Same flow as callBooking for social links, with a flat reply, and the only request that also
 * sets Accept, Content-Type and charset headers. The chain then continues with callMessages.
 */
public void callSocial() {
	
	String mobOnlineId = "";
	String mobModifiedAt = "";
	
	JSONObject jUpdate = new JSONObject();
	ArrayList<String> idArray = new ArrayList<String>();
	
	if (socialBool) {
		
		socialDM = new SocialDataManipulator(RootActivity.this);
		socialDM.open();
		if (socialDM.getEntryIdDate() != null && socialDM.getEntryIdDate().getCount() > 0) {
			Cursor c = socialDM.getEntryIdDate();

	 		if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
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
			try {
				jUpdate.put(mobOnlineId, mobModifiedAt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
 		}
		socialDM.close();
		
		String jObjSerialized = jUpdate.toString();
		
		postHttpSocial = new HttpPost(appdomain + "SocialNetworks/hotelingestpush.php");
		nameValuePairsSocial = new ArrayList<NameValuePair>(1);
		nameValuePairsSocial.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
		nameValuePairsSocial.add(new BasicNameValuePair("updateA_json", jObjSerialized));
		try {
			postHttpSocial.setEntity(new UrlEncodedFormEntity(nameValuePairsSocial));
			// The headers are set inside the same try as the entity, so they are skipped if
			// building the entity throws.
			postHttpSocial.setHeader("Accept", "application/json");
			postHttpSocial.setHeader("Content-Type", "application/x-www-form-urlencoded");
			postHttpSocial.setHeader("charset", "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	
	new Thread(new Runnable() {
		public void run() {
			
			try {
				responseSocial = hcSocial.execute(postHttpSocial);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				updateTableId = null;
			}

			try {
			entitySocial = responseSocial.getEntity();
			
			try {
				inStream = entitySocial.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String responsePhp = convertStreamToString(inStream);

			try {
				responseSocial.getEntity().consumeContent();
				postHttpSocial.getEntity().consumeContent();
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

				
				JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
				
				Iterator<?> iter = jsonResponse.keys();
				
				while (iter.hasNext()) {
					String key = (String) iter.next();
					
					JSONObject jsonObject = jsonResponse.getJSONObject(key);
					
					String saveModifiedAt = jsonObject.getString("modifiedAt");

					String saveState;
					
					String saveOnlineId = jsonObject.getString("online_id");
					String saveName;
					String saveHotelId;
					String saveSocialLink;
					String saveImageLink;
					String savePriority;
					
					// Known ids are deleted on state "0" or updated otherwise. Unknown ids are
					// inserted with their image name and padded priority.
					if (idArray.contains(saveOnlineId)){
						saveState = jsonObject.getString("state");
						if (saveState.equals("0")) {
							socialDM = new SocialDataManipulator(RootActivity.this);
							socialDM.open();
							socialDM.deleteEntry(saveOnlineId);
							socialDM.close();
						} else {
							String ImagePath = jsonObject.getString("image_link");
							String[] tokens = ImagePath.split("/");
							String ImageName = tokens[tokens.length-1];
							
							if (!RootActivity.imagesHolder.contains(ImagePath)) {
								RootActivity.imagesHolder.add(ImagePath);
							}
							
							saveName = jsonObject.getString("name");
							saveHotelId = jsonObject.getString("hotel_id");
							saveSocialLink = jsonObject.getString("social_link");
							saveImageLink = ImageName;
							savePriority = jsonObject.getString("priority");
							
							if (savePriority.length()==1) {
								savePriority = "000"+savePriority;
							} else if (savePriority.length()==2) {
								savePriority = "00"+savePriority;
							} else if (savePriority.length()==3) {
								savePriority = "0"+savePriority;
							}
							
							socialDM = new SocialDataManipulator(RootActivity.this);
							socialDM.open();
							socialDM.updateEntry(saveModifiedAt, saveState, saveOnlineId, saveHotelId, saveSocialLink, saveImageLink, saveName, savePriority);
							socialDM.close();
						} 
					} else {
						saveState = jsonObject.getString("state");
						String ImagePath = jsonObject.getString("image_link");
						String[] tokens = ImagePath.split("/");
						String ImageName = tokens[tokens.length-1];
						
						if (!RootActivity.imagesHolder.contains(ImagePath)) {
							RootActivity.imagesHolder.add(ImagePath);
						}
						
						saveName = jsonObject.getString("name");
						saveHotelId = jsonObject.getString("hotel_id");
						saveSocialLink = jsonObject.getString("social_link");
						saveImageLink = ImageName;
						savePriority = jsonObject.getString("priority");
						
						if (savePriority.length()==1) {
							savePriority = "000"+savePriority;
						} else if (savePriority.length()==2) {
							savePriority = "00"+savePriority;
						} else if (savePriority.length()==3) {
							savePriority = "0"+savePriority;
						}
						
						socialDM = new SocialDataManipulator(RootActivity.this);
						socialDM.open();
						socialDM.createEntry(saveModifiedAt, saveState, saveOnlineId, saveHotelId, saveSocialLink, saveImageLink, saveName, savePriority);
						socialDM.close();
					}
				}	
					
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runOnUiThread(new Runnable() {
					public void run() {
						// call MessagesBool
						callMessages();		
					}
				});
			}
		}
	}).start();
	} else {
		runOnUiThread(new Runnable() {
			public void run() {
				// call MessagesBool
				callMessages();	
			}
		});
	}
}

/**
 * Same flow as callBooking for messages, which have no image or priority. It counts the messages
 * inserted under new ids and passes that count to HotelService before the chain ends in callUI.
 */
public void callMessages() {
	
	String mobOnlineId = "";
	String mobModifiedAt = "";
	
	JSONObject jUpdate = new JSONObject();
	ArrayList<String> idArray = new ArrayList<String>();
	
	if (messagesBool) {
		
		messagesDM = new MessagesDataManipulator(RootActivity.this);
		messagesDM.open();
		if (messagesDM.getEntryIdDate() != null && messagesDM.getEntryIdDate().getCount() > 0) {
			Cursor c = messagesDM.getEntryIdDate();

	 		if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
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
			try {
				jUpdate.put(mobOnlineId, mobModifiedAt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
 		}
		messagesDM.close();
		
		String jObjSerialized = jUpdate.toString();

		postHttpMessages = new HttpPost(appdomain + "Messages/hotelingestpush.php");
		nameValuePairsMessages = new ArrayList<NameValuePair>(1);
		nameValuePairsMessages.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
		nameValuePairsMessages.add(new BasicNameValuePair("updateA_json", jObjSerialized));
		try {
			postHttpMessages.setEntity(new UrlEncodedFormEntity(nameValuePairsMessages));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	
	new Thread(new Runnable() {
		public void run() {
			
			try {
				responseMessages = hcMessages.execute(postHttpMessages);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				updateTableId = null;
			}

			try {
			entityMessages = responseMessages.getEntity();
			
			try {
				inStream = entityMessages.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String responsePhp = convertStreamToString(inStream);

			try {
				responseMessages.getEntity().consumeContent();
				postHttpMessages.getEntity().consumeContent();
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

				
				JSONObject jsonResponse = new JSONObject(responsePhp.substring(1));
				
				Iterator<?> iter = jsonResponse.keys();
				// Counts only unknown ids, so updating or deleting a stored message adds nothing.
				// For example, a reply with ids 3 and 4 where only 3 is stored gives 1.
				int msgcount = 0;
				while (iter.hasNext()) {
					String key = (String) iter.next();
					
					JSONObject jsonObject = jsonResponse.getJSONObject(key);
					
					String saveModifiedAt = jsonObject.getString("modifiedAt");
					
					String saveState;
					
					String saveOnlineId = jsonObject.getString("online_id");
					String saveName;
					String saveMessage;
					
					// Known ids are deleted on state "0" or otherwise updated with the name and
					// message text.
					if (idArray.contains(saveOnlineId)){
						saveState = jsonObject.getString("state");
						if (saveState.equals("0")) {
							messagesDM = new MessagesDataManipulator(RootActivity.this);
							messagesDM.open();
							messagesDM.deleteEntry(saveOnlineId);
							messagesDM.close();
						} else {
							saveName = jsonObject.getString("name");
							saveMessage = jsonObject.getString("message");
							
							messagesDM = new MessagesDataManipulator(RootActivity.this);
							messagesDM.open();
							messagesDM.updateEntry(saveModifiedAt, saveState, saveOnlineId, saveName, saveMessage);
							messagesDM.close();
							
						} 
					} else {
						saveState = jsonObject.getString("state");
						// Counted before the fields are read, so a record that then fails on a
						// missing field is still counted but the count is never passed on.
						msgcount = msgcount+1;
						saveName = jsonObject.getString("name");
						saveMessage = jsonObject.getString("message");
						
						messagesDM = new MessagesDataManipulator(RootActivity.this);
						messagesDM.open();
						messagesDM.createEntry(saveModifiedAt, saveState, saveOnlineId, saveName, saveMessage);	
						messagesDM.close();
					}
				}	
				// Reached only when the whole reply parsed. Any failure part-way skips it, and
				// setMsgHolder is not called in that run.
				HotelService.setMsgHolder(msgcount);	
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runOnUiThread(new Runnable() {
					public void run() {
						// call callUI	
						callUI();	
					}
				});
			}
		}
	}).start();
	} else {
		runOnUiThread(new Runnable() {
			public void run() {
				// call callUI	
				callUI();	
			}
		});
	}
}

/**
 * Last link of the chain, always run on the UI thread, either from a runOnUiThread post or from
 * the offline dialog's button. It saves the image list and, when the update check succeeded, the
 * new update record, then leaves through hideProgressIndicator.
 */
public void callUI() {
	
	SharedPreferences settings = getSharedPreferences(PREFS_IMG, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	// Joined with commas to match the split in onCreate, so a path must not contain a comma to
	// survive the round trip.
	editor.putString("images", TextUtils.join(",", imagesHolder));
	editor.commit();
	
	// Both values are set only when the update response parsed with both keys present, and a failed
	// section request clears the id. An offline start, a failed check or a failed section request
	// writes no update record, so the next start asks again from the same id.
	if (updateTableId != null && updateTableType != null) {
		// A language found on the server but not stored locally turns the saved id into
		// "deleteAll". The next updateApp then wipes every table and asks again from id 1, and
		// because the language table is then empty, every language record is stored.
		if (addedLanguage) {
			addedLanguage = false;
			updateTableId = "deleteAll";
		}
		// The stored type is read back as applicationtype at the start of the next updateApp.
		updateDM = new UpdateDataManipulator(this);
		updateDM.open();
		updateDM.createEntry(updateTableId, updateTableType);
		updateDM.close();
	}
	
    hideProgressIndicator();
	
}
	
	/**
	 * Called from callUI on the UI thread, so runOnUiThread runs the dismiss immediately. It then
	 * starts HotelService, opens RootUiFragmentActivity and finishes this activity so it is not
	 * kept on the back stack.
	 */
	void hideProgressIndicator() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		});
		// The service starts after every section has finished or failed, so it sees whatever data
		// this run stored.
		startService(new Intent(this, HotelService.class));
		Intent itnt = new Intent(this, RootUiFragmentActivity.class);
		// Null unless the app was opened from a notification whose payload had an alert.
		itnt.putExtra("alertMessage", alertMessage);
		startActivity(itnt);
		finish();
	}
	
	/**
	 * Downloads url into a file named dest_file_path, which is a plain file name such as "en.png".
	 * The file goes into the LS-Hotel folder of external storage when storage is mounted, and into
	 * the app's private files directory otherwise. The content length comes from one connection
	 * and the bytes from a second request opened by openStream. I/O errors end the download
	 * without any log.
	 */
	public void downloadFile(String url, String dest_file_path) {
		// Checked on every call, so a card removed between downloads switches later files to
		// internal storage.
		isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
			try {
				File SDCardRoot = Environment.getExternalStorageDirectory();
		
				// mkdirs creates any missing parent folders as well as the final one.
				File finalPath = new File(SDCardRoot, "LS-Hotel/");
				if (!finalPath.exists()) {
					finalPath.mkdirs();
				}
				File dest_file = new File(finalPath, dest_file_path);
		
		        URL u = new URL(url);
		        URLConnection conn = u.openConnection();
		 
		        // A server that reports no length gives -1, so nothing is written and no file is
		        // created.
		        int contentLength = conn.getContentLength();
		 
		        if (contentLength > 0) {
		 
		            // writeToFile closes the stream it is given, including on failure.
		            writeToFile(u.openStream(), dest_file, contentLength);
		        }
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		} else {
			try {
				// Files in this branch land directly in getFilesDir, with no subfolder.
				File dest_file = new File(getFilesDir() + File.separator + dest_file_path);
				 	URL u = new URL(url);
			        URLConnection conn = u.openConnection();
			 
			        int contentLength = conn.getContentLength();
			 
			        if (contentLength > 0) {
			 
			            writeToFile(u.openStream(), dest_file, contentLength);
			        }	
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Copies exactly contentLength bytes in chunks of at most 8192, closing both streams even on
	 * failure. For example, 20000 bytes might arrive as reads of 8192, 8192 and 3616. If the
	 * stream ends early an EOFException is thrown, and the partly written file stays on disk.
	 */
	private static void writeToFile(InputStream in, File dest_file, int contentLength) throws IOException {
		DataOutputStream fos = null;
		try {
			fos = new DataOutputStream(new FileOutputStream(dest_file));
			byte[] buffer = new byte[8192];
			int remaining = contentLength;
			while (remaining > 0) {
				// Math.min keeps each read within the remaining count, so bytes past contentLength
				// are never read or written.
				int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
				// A short read is not an error; the loop simply reads again. Only end of stream
				// before contentLength throws.
				if (read == -1) {
					throw new EOFException();
				}
				fos.write(buffer, 0, read);
				// remaining reaches exactly 0 because each read is capped at what is left.
				remaining -= read;
			}
			fos.flush();
		} finally {
			// The input is closed before the output, and each close runs even if the copy threw.
			in.close();
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Reads the stream as text in the default charset and returns every line followed by "\n". For
	 * example, "a\r\nb" becomes "a\nb\n", and an empty stream gives "". It closes the stream
	 * itself, and a read error is logged and returns the text read so far. A null stream throws
	 * NullPointerException, which the section threads catch.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// readLine strips the line terminator, so "\r\n" and "\n" both come back as a single
			// "\n".
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The close runs whether or not reading failed, so callers do not have to close the
			// stream.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The result always ends with "\n" when any line was read, and JSONObject ignores that
		// trailing whitespace.
		return sb.toString();
	}
	
	/**
	 * Checks that the active network is connected; it does not show that the server can be reached.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // With no active network this is null, which counts as offline.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Server update id as text, filled in by the update check and compared numerically with
	 * updateid.
	 */
	String saveUpdateId = "";
	/**
	 * Static flag reset to false in every onCreate.
	 */
	public static Boolean loadStartUpAdvBoolean;

	AlertDialog.Builder alertDialog;
	
	/**
	 * A separate DefaultHttpClient for each request. These final fields are created with the
	 * activity and used from the worker threads.
	 */
	final DefaultHttpClient hcAccomodation = new DefaultHttpClient();
	final DefaultHttpClient hcActivities = new DefaultHttpClient();
	final DefaultHttpClient hcAppInfo = new DefaultHttpClient();
	final DefaultHttpClient hcBooking = new DefaultHttpClient();
	final DefaultHttpClient hcFacilities = new DefaultHttpClient();
	final DefaultHttpClient hcHotelInfo = new DefaultHttpClient();
	final DefaultHttpClient hcLanguage = new DefaultHttpClient();
	final DefaultHttpClient hcMessages = new DefaultHttpClient();
	final DefaultHttpClient hcOffers = new DefaultHttpClient();
	final DefaultHttpClient hcPOIS = new DefaultHttpClient();
	final DefaultHttpClient hcSocial = new DefaultHttpClient();
	final DefaultHttpClient hcUpdate = new DefaultHttpClient();
	final DefaultHttpClient hcMenuHeader = new DefaultHttpClient();
	final DefaultHttpClient hcUpdateView = new DefaultHttpClient();
	
	/**
	 * Section flags. They are set by the update-check thread and read by the chain, which starts
	 * from that thread's finally block. All start false, so a section runs only when updateApp
	 * found its server date newer.
	 */
	Boolean facilitiesBool = false;
	Boolean languageBool = false;
	Boolean appInfoBool = false;
	Boolean activitiesBool = false;
	Boolean accomodationBool = false;
	Boolean bookingBool = false;
	Boolean hotelInfoBool = false;
	Boolean offersBool = false;
	Boolean poisBool = false;
	Boolean socialBool = false;
	Boolean messagesBool = false; 
	Boolean menuHeaderBool = false;
	
	String application_type = "0";
	String update_id = "0";
	
	/**
	 * Static copy of the saved image list read in onCreate; it is not updated when callUI writes
	 * the preference.
	 */
	public static String imgPref;
	
	/**
	 * Raised by callLanguages when the server lists a language code that is not stored locally,
	 * and cleared again in callUI.
	 */
	Boolean addedLanguage = false;
}
