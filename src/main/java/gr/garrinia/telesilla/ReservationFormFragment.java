/*
 * Builds a hotel reservation form and hands the filled-in request to an email app as plain text.
 * Spinner listeners store the chosen adults, children and room type in fields, which the send
 * button reads along with the text fields and two date pickers. The bottom area shows an AdMob
 * banner, or else a slideshow of local images advanced every 6 seconds. A Timer drives the
 * slideshow through a main-thread Handler, and tapping the image posts a click record before
 * opening that image's link. Static slideshow state is shared between the timer callback and the
 * click handler, and both lifecycle teardown methods cancel the timers.
 */
package gr.garrinia.telesilla;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ReservationFormFragment extends Fragment {
	public static final String TAG = ReservationFormFragment.class.getSimpleName();
	public static final Uri RESERVATION_URI = new Uri.Builder().scheme("settings")
			.authority("reservation").build();
	/**
	 * The spinner listeners set these, so each holds the last item selected; until a spinner
	 * reports a selection the value is null and appears as "null" in the composed message.
	 */
	Object roomValue;
	Object adultValue;
	Object childrenValue;
	/**
	 * Static, so every instance shares it; it is reloaded from HotelService.inappImgHolder on each
	 * onCreateView.
	 */
	static String inappImages[];
	Bitmap higBitmap;
	Boolean isSDPresent;
	View view;
	String appdomain,hotelClicks;
	HttpResponse response;
	/**
	 * Every click-tracking request goes through this one client, serialized by synchronizing on
	 * it.
	 */
	final DefaultHttpClient hc = new DefaultHttpClient();
	protected AdView adView;
	static int linkHolder;
	static int inappcount;
	/**
	 * Index of the slideshow image last advanced to; the click handler uses the same index into
	 * HotelService.inappLink, so images and links must line up position by position.
	 */
	static int imagePositionCount;
	public static Timer inappTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.reservation_fragment, container, false);
		appdomain = getResources().getString(R.string.appdomain);
		// The click-tracking endpoint, built as the app domain plus "hotelClick.php".
		hotelClicks=appdomain+"hotelClick.php";
		
		HotelService.messagesUi=false;
		HotelService.refreshMsg();
		
		TextView hotelreserv = (TextView)view. findViewById(R.id.txt_title);
		hotelreserv.setText(HotelService.men_reservationform);
		
		/////////////////SPINNERS POPULATE/////////////////
		Spinner spinnerAdl = (Spinner)view.findViewById(R.id.adults);
		Spinner spinnerChl= (Spinner)view.findViewById(R.id.children);
		
		 // Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // Children and adults offer the same choices, and a pick of "other" is sent as that
        // literal text rather than a number.
        list.add("0");
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("other");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, list);
		
		// Drop down layout style
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
        // One adapter instance backs both spinners, so the list above defines the choices for
        // each.
        spinnerChl.setAdapter(adapter);
        spinnerAdl.setAdapter(adapter);
	
        Spinner spinnerRoom = (Spinner)view.findViewById(R.id.Room);
        // The room choices come straight from HotelService.acc_name, in that array's order.
        final String [] roomtypes =HotelService.acc_name;
    	ArrayAdapter<String> adapterRoom =new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, roomtypes);
    	adapterRoom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerRoom.setAdapter(adapterRoom);
        ///////////////END OF SPINNER POP//////////////////
		
        final String recieverEmail = HotelService.hi_reservationrequestformemail;
		final EditText edt_txt	= (EditText) view.findViewById(R.id.text);
		final EditText edt_subj = (EditText) view.findViewById(R.id.subject);
		final EditText edt_name = (EditText) view.findViewById(R.id.name_edt);
		final EditText edt_phone = (EditText) view.findViewById(R.id.phone_edt);
		final EditText edt_email = (EditText) view.findViewById(R.id.email_edt);
		final Spinner sp_adults = (Spinner) view.findViewById(R.id.adults);
		final Spinner sp_children = (Spinner) view.findViewById(R.id.children);
		final Spinner sp_roomtype = (Spinner) view.findViewById(R.id.Room);

		
		// The item is stored as an Object and turned into text only when the message string is
		// concatenated.
		sp_adults.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				adultValue =parent.getItemAtPosition(pos);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		sp_children.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				childrenValue =parent.getItemAtPosition(pos);				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		sp_roomtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				roomValue=parent.getItemAtPosition(pos);				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	
		final Button emailbtn = (Button) view.findViewById(R.id.btn_form);
		emailbtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Composing is skipped entirely without a connected network, even though an external
			// app does the sending.
			if (isNetworkAvailable()){
			String textEmail = edt_txt.getText().toString();
			String subjEmail = edt_subj.getText().toString();
			
			DatePicker dp_arr=(DatePicker)view.findViewById(R.id.datepicker_arr);
			int arrival_year=dp_arr.getYear();
			int arrival_month=dp_arr.getMonth();
			int arrival_day=dp_arr.getDayOfMonth();

			DatePicker dp_dep=(DatePicker)view.findViewById(R.id.datepicker_dep);
			int departure_year=dp_dep.getYear();
			int departure_month=dp_dep.getMonth();
			int departure_day=dp_dep.getDayOfMonth();
			
			String nameStr 	= edt_name.getText().toString();
			String emailStr = edt_email.getText().toString();
			String phoneStr = edt_phone.getText().toString();

			// DatePicker months are zero-based
			String requestFormEmail=("Name: " + nameStr + "\n\nEmail: "+emailStr+"\n\nPhone: "+ phoneStr +"\n\nMessage: " + textEmail+"\n\nAdults: "+adultValue+"\n\nChildren: "+childrenValue
					+"\n\nArrival (M/D/Y): "+(dp_arr.getMonth()+1)+"/"+dp_arr.getDayOfMonth()+"/"+dp_arr.getYear()
					+"\n\nDeparture (M/D/Y): "+(dp_dep.getMonth()+1)+"/"+dp_dep.getDayOfMonth()+"/"+dp_dep.getYear()
					
					+"\n\nRoom Type: "+roomValue);
			
			// Intent.EXTRA_EMAIL expects a String array of recipients, hence the one-element
			// array.
			String []emailarr = new String[]{recieverEmail};

			// Only name, email and phone must be non-empty; subject, message and the spinners may
			// be left unset.
			if (nameStr.length()>0 && emailStr.length()>0 && phoneStr.length()>0 ) {
			
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, emailarr);
            email.putExtra(Intent.EXTRA_SUBJECT, subjEmail);
            email.putExtra(Intent.EXTRA_TEXT, requestFormEmail);
            // The rfc822 type limits the chooser to apps that handle email messages.
            email.setType("message/rfc822"); //email MIME type
			
            	try {
                    startActivity(Intent.createChooser(email,"Choose an Email client :"));
                } catch (ActivityNotFoundException e) {
                	// Thrown when no installed app accepts the send intent; the user gets a toast
                	// instead of a crash.
                	Toast.makeText(getActivity(),"There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
			} else {
        		Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please fill all the required fields." , Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
    		Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access" , Toast.LENGTH_SHORT);
    		toast.show();
		}
	}
});
		// Created on the UI thread, so runnables posted to it run there; Timer tasks run on a
		// background thread and must not touch views directly.
		final Handler mHandler= new Handler ();
		int delay=0; //delay for 0 sec.
		int period=6000;//repeat every 6 sec.

		inappImages=HotelService.inappImgHolder;
		// Zero images means the slideshow branch below is never taken.
		inappcount=inappImages.length;
			
		final RelativeLayout admob_layout=(RelativeLayout)view.findViewById(R.id.admob_layout);	
		RelativeLayout inapp_layout=(RelativeLayout)view.findViewById(R.id.inappadv_layout);
		// AdMob takes precedence over the slideshow; the null check keeps a missing setting from
		// throwing and treats it as disabled.
		if (HotelService.app_enableAdMob != null && HotelService.app_enableAdMob.equals("yes")) {	

				admob_layout.setVisibility(View.VISIBLE);
				
				String adMobId=HotelService.app_adMobPublisherId;
				
				AdView adView = new AdView(getActivity());
				
				adView.setAdUnitId(adMobId);
				adView.setAdSize(AdSize.BANNER);
				admob_layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				
		} else if (inappcount>0 ) {
			inapp_layout.setVisibility(View.VISIBLE);
			// The timer exists only in this branch, which is why the teardown methods check it for
			// null.
			inappTimer=new Timer();

			final Runnable  mUpdateResultsInApp= new Runnable() {
			    public void run() { 
			    	AnimateSlideshowInapp();
			    }
			};
			 // With delay 0 the first tick runs at once, so the index moves before the first image
			 // appears: starting at 0 with three images the sequence is 1, 2, 0, 1, and so on.
			 inappTimer.scheduleAtFixedRate(new TimerTask() {   

			        public void run() { 
			                mHandler.post(mUpdateResultsInApp); 
			        }     
			 }, delay, period);	
			ImageButton inAppBtn =(ImageButton)view. findViewById(R.id.inappadv_btn);	
			inAppBtn.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {	
					if (isNetworkAvailable()){
						final HttpPost postHttp = new HttpPost(hotelClicks);
						// The link is chosen at tap time from the current slideshow index and
						// captured so the background thread sees that value.
						final String link = HotelService.inappLink[imagePositionCount];
						// The activity is captured on the UI thread so the worker thread uses this
						// reference rather than calling getActivity itself.
						final Activity activity = getActivity();
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
						nameValuePairs.add(new BasicNameValuePair("application_id", "1"));  
						nameValuePairs.add(new BasicNameValuePair("adv_id", link));
						nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
						try {
							postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						 // The POST runs on a new thread because Android forbids network I/O on
						 // the main thread.
						 new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										synchronized (hc) {
											// Consuming the entity releases the connection so the
											// shared client can run the next request; holding the
											// lock keeps concurrent taps from overlapping on it.
											response = hc.execute(postHttp);
											EntityUtils.consume(response.getEntity());
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
						    // The browser opens whether or not the POST succeeded; an empty link
						    // records the click without opening anything.
						    if (!(link.equals(""))) {
						    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						    			.parse(link));
						    	activity.startActivity(browserIntent);	
						    }
								}
							 }).start();
					} else {
						 Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access" , Toast.LENGTH_SHORT);
						 toast.show();
					   		}
				}
			});
		} else {
	        // With neither ads nor slideshow shown, the bottom margin reserved for them is cleared
	        // so the form fills the space.
	        ScrollView scrollView=(ScrollView)view.findViewById(R.id.scrollform);
	        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)scrollView.getLayoutParams();
	        params.setMargins(0, 0, 0, 0);
	        scrollView.setLayoutParams(params);
			}

		ImageButton msgBtn =(ImageButton)view. findViewById(R.id.messagesBtn);
		msgBtn.setOnClickListener(new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			Intent intnt = new Intent(getActivity(), MessagesActivity.class);
			getActivity().startActivity(intnt);
				// Launching the messages screen also closes the activity hosting this form.
				ReservationFormFragment.this.getActivity().finish();
			}
		});
		int newmsg=HotelService.getMsgHolder();
		// The badge stays hidden unless there is at least one message.
		if ( newmsg > 0){
			final TextView msgtxt =(TextView)view.findViewById(R.id.num_msg_txt);
				msgtxt.setVisibility(View.VISIBLE);
				msgtxt.setText(String.valueOf(newmsg));
			}  
				return view;
		}
	/**
	 * Advances the shared index with wraparound, then shows the matching file from the "LS-Hotel"
	 * folder on external storage when it is mounted, otherwise from the app's internal files
	 * directory. If the file does not exist, the view keeps its previous image while the index has
	 * still moved on.
	 */
	private  void AnimateSlideshowInapp(){
		ImageView bgImageView =(ImageView)view. findViewById(R.id.inappadv_btn);			
		 imagePositionCount ++;
		 if (imagePositionCount >= inappcount){
			 imagePositionCount = 0;
		 }
		 isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		 if (isSDPresent){
			 File SDCardRoot = Environment.getExternalStorageDirectory();
			 File bgFile = new File(SDCardRoot, "LS-Hotel/" + inappImages[imagePositionCount]);
	         String pathToFile = bgFile.toString();
	         if(bgFile.exists()) {
	        	 higBitmap = BitmapFactory.decodeFile(pathToFile);
	        	 // Clearing the drawable first drops the previous image before the new bitmap is
	        	 // set.
	        	 bgImageView.setImageResource(0);
	        	 bgImageView.setAdjustViewBounds(true);
	        	 bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
	        	 bgImageView.setImageBitmap(higBitmap);
	         }
		} else {
			File bgFile = new File(getActivity().getFilesDir()+File.separator+ inappImages[imagePositionCount]);
	        String pathToFile = bgFile.toString();
	        if(bgFile.exists()) {
	 
	        	higBitmap = BitmapFactory.decodeFile(pathToFile);
	        	bgImageView.setImageResource(0);
	        	bgImageView.setAdjustViewBounds(true);
	        	bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
	        	bgImageView.setImageBitmap(higBitmap);
	            }
		}
	}
	/**
	 * True when the active network is connected. False when there is none or it is not connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
			  = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo  activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			    return  activeNetworkInfo != null && activeNetworkInfo.isConnected();
			}
	 @Override
	 public void onDestroyView()
	 {
		 // Stops the shared message timer and the slideshow timer when the view goes away;
		 // onDestroy repeats this, and cancelling an already cancelled Timer has no effect.
		 HotelService.msgTimer.purge();
		 HotelService.msgTimer.cancel();	
		 // inappTimer is static and set only in the slideshow branch, so it may be null here.
		 if (inappcount>0 && inappTimer != null){
			 inappTimer.purge();
			 inappTimer.cancel();	
			 }
	   super.onDestroyView();
	 }
	 @Override
		public void onDestroy() {
		 // Repeats the teardown in case the fragment is destroyed through a path where
		 // onDestroyView did not run first.
		 HotelService.msgTimer.purge();
		 HotelService.msgTimer.cancel();
		 if (inappcount>0 && inappTimer != null){
			 inappTimer.purge();
			 inappTimer.cancel();	
		 	}
		 super.onDestroy();
	 }
}
