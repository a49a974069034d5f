/*
 * Builds the hotel information screen. On view creation it calls HotelService, then reads its
 * static fields to fill a title, description and services text and a set of contact buttons,
 * hiding each one whose value is the absent marker. When there is more than one gallery image, a
 * Timer posts to a main-thread Handler every six seconds, and the handler runs AnimateSlideshow.
 * In-app adverts rotate the same way through AnimateSlideshowInapp, but only when AdMob is not
 * enabled. Images are read from an LS-Hotel folder on external storage when it is mounted,
 * otherwise from the app's internal files directory. onDestroyView and onDestroy cancel
 * HotelService's message timer and the timers this fragment started.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class HotelInformationFragment extends Fragment {

	public static final String TAG = HotelInformationFragment.class.getSimpleName();
	public static final Uri HOTELINFORMATION_URI = new Uri.Builder().scheme("settings").authority("hotelinformation").build();
	View view;  
	/**
	 * Number of gallery images for this instance. It decides whether the slideshow timer is
	 * created, and onDestroyView and onDestroy test it again before cancelling that timer.
	 */
	int hicount = 0;
	/**
	 * Static, so the slide index outlives the fragment and a new instance continues from the last
	 * slide shown.
	 */
	static int hiPositionCount = 0; 
    Bitmap higBitmap;
	static int inappcount;
	/**
	 * Index of the advert on screen. The advert click handler reads it to choose the matching
	 * link, so it must stay in step with AnimateSlideshowInapp.
	 */
	static int imagePositionCount;
	public static Timer animTimer;
    public static Timer inappTimer;
    Boolean isSDPresent;
    String appdomain, hotelClicks;
	static String[] GalImages;
    static int linkHolder;
	static String[] inappImages;
	/**
	 * One HTTP client per fragment, shared by every advert click; the click threads synchronize on
	 * it.
	 */
	final DefaultHttpClient hc = new DefaultHttpClient();
	/**
	 * Written by the background click thread, not by the UI thread.
	 */
	HttpResponse response;
	
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.hotelinformation_fragment, container, false);
    	
    	appdomain = getResources().getString(R.string.appdomain);
 		// The click-tracking endpoint is the appdomain string resource with "hotelClick.php"
 		// appended.
 		hotelClicks = appdomain + "hotelClick.php";
 		
    	// These calls come before every read of HotelService fields in this method.
    	HotelService.getHotelInfo();
    	HotelService.getMenuHeaderLang();
    	HotelService.refreshMsg();
    	// Kept in static fields so the slideshow methods can index them on later timer ticks.
    	GalImages = HotelService.getHotelInformationGallery();
    	inappImages = HotelService.inappImgHolder;
    	// setting the title
    	TextView txt = (TextView)view.findViewById(R.id.txt_title);
    	txt.setText(HotelService.men_hotelinformation);
    	
		final Handler mHandler = new Handler();
        final int delay = 0;
        // A delay of zero makes the first tick run at once, then one runs every 6000 ms. Because
        // AnimateSlideshow increments before it shows, a fresh start with index 0 shows image 1
        // first.
        final int period = 6000; // in ms
        hicount = GalImages.length; 
    	//get the slider runnable
        final Runnable mUpdateResults = new Runnable() {
            public void run() {
            	if(hicount > 0){
            		AnimateSlideshow();
            	}
            }
        };
        
        // perform slider motion
        if(hicount > 1){
	        // The timer thread may not touch views, so its task only posts mUpdateResults to
	        // mHandler. mHandler was created on the main thread, so AnimateSlideshow runs there.
	        animTimer = new Timer();
	        animTimer.scheduleAtFixedRate(new TimerTask() {
	            public void run() {
	                mHandler.post(mUpdateResults);
	            }
	        }, delay, period);
        }else if(hicount == 1){
        	//just place the single image
        	ImageView bgImageView = (ImageView)view.findViewById(R.id.hotelgall);
        	// If external storage is mounted, the image is taken from LS-Hotel/ under its root;
        	// otherwise it is taken from the app's private files directory.
        	isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			if(isSDPresent){
	    		File SDCardRoot = Environment.getExternalStorageDirectory();
	    		File bgFile = new File(SDCardRoot, "LS-Hotel/" + GalImages[0]);
	    		String pathToFile = bgFile.toString(); 
	    		if (bgFile.exists()) { 
	    			higBitmap = BitmapFactory.decodeFile(pathToFile);
	    			// Clears any drawable from the layout before the decoded bitmap is set.
	    			bgImageView.setImageResource(0);
	    			bgImageView.setAdjustViewBounds(true);
	    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    			bgImageView.setImageBitmap(higBitmap);
	    		}else{
	    			// If the file is missing, the bundled sliderfirst drawable is shown instead.
	    			bgImageView.setImageResource(R.drawable.sliderfirst);
	    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		}	    		
			}else{
				File bgFile = new File(getActivity().getFilesDir() + File.separator + GalImages[0]);
	    		String pathToFile = bgFile.toString(); 
	    		if (bgFile.exists()) { 
	    			higBitmap = BitmapFactory.decodeFile(pathToFile);
	    			bgImageView.setImageResource(0);
	    			bgImageView.setAdjustViewBounds(true);
	    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    			bgImageView.setImageBitmap(higBitmap);
	    		}else{
	    			bgImageView.setImageResource(R.drawable.sliderfirst);
	    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		}	    		
			}
        }
		// getting hotel description
		String hoteldescTxt = HotelService.hi_hoteldescription;
		// in case there is no description available supress it
		TextView hoteldesc = (TextView)view.findViewById(R.id.txt_hoteldescription);
		// "take3dsenglish" marks an absent value. View.GONE means the view also takes no space
		// in the layout.
		if (hoteldescTxt.equals("take3dsenglish")) {
			hoteldesc.setVisibility(View.GONE);
		}else{
			hoteldesc.setText(HotelService.hi_hoteldescription);
		}
		// getting hotel services
		String servicesTxt = HotelService.hi_servicesamenities;
		//get hotel services in correspond language
		String servicesTitle = HotelService.men_servicesamenities;
		// in case there is no service available supress it
		TextView hotelserv = (TextView)view.findViewById(R.id.txt_servicesamenities);
		if (servicesTxt.equals("take3dsenglish")) {
			hotelserv.setVisibility(View.GONE);
		}else{
			// Joins the title underlined through Html.fromHtml, a blank line, and then the
			// services text. TextUtils.concat keeps the underline span, which plain string
			// concatenation would drop.
			hotelserv.setText(TextUtils.concat(Html.fromHtml("<u>"+servicesTitle+"</u>"), "\n\n", servicesTxt));
		}
		
		/**
        * hotel info btn
        */
        
        // getting address data
        String addrTxt = HotelService.hi_address;
        // in case there is no address just supress the button from ui
        final Button addressbtn = (Button)view.findViewById(R.id.address);
        if (addrTxt.equals("take3dsenglish")) {
        	addressbtn.setVisibility(View.GONE);
        }else{
        	addressbtn.setText(addrTxt);
        	// only link to the map when coordinates are available
        	if(!HotelService.hi_longitude.equals("take3dsenglish") && !HotelService.hi_latitude.equals("take3dsenglish")){
        		addressbtn.setOnClickListener(new View.OnClickListener() {
	 	       		public void onClick(View view) {
	 	       			// length() here is the length of the button's text, so an empty address
	 	       			// does nothing on click.
	 	       			if(addressbtn.length()>0){
	 		       			//findusBtn	
	 	       				Intent i =  new Intent(getActivity(), FindusActivity.class);
	 					   	startActivity(i);
					 	   	// Finishing the host activity means Back from FindusActivity does not
					 	   	// return to this screen.
					 	   	getActivity().finish();
	 	       			}
	 	       		}
	 	       	});
        	}
        }

        // retrieve phone data
        final String phonelocalTxt = HotelService.hi_phonelocal;
        // in case there is no phone data available supress 
        Button phonelocalbtn = (Button)view.findViewById(R.id.phone);
        if (phonelocalTxt.equals("take3dsenglish")) {
        	phonelocalbtn.setVisibility(View.GONE);
        } else {
        	phonelocalbtn.setText(phonelocalTxt);
        	phonelocalbtn.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View view) {
        			if(phonelocalTxt.length()>0){
	        			Intent callIntent = new Intent(Intent.ACTION_CALL); 
	        			// The stored number is prefixed with "+", so 3012345 becomes tel:+3012345.
	        			// ACTION_CALL places the call directly instead of opening the dialer.
	        			callIntent.setData(Uri.parse("tel:+"+phonelocalTxt));
	    				startActivity(callIntent);
        			}
    			}
    		});
        }
        
        final String phoneinternationalTxt = HotelService.hi_phoneinternational;
        // in case there is no phone data available supress 
        Button phoneinternationalbtn = (Button)view.findViewById(R.id.phone1);
        if (phoneinternationalTxt.equals("take3dsenglish")) {
        	phoneinternationalbtn.setVisibility(View.GONE);
        } else {
        	phoneinternationalbtn.setText(phoneinternationalTxt);
        	phoneinternationalbtn.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View view) {
        			if(phoneinternationalTxt.length()>0){
        				//call action
    					Intent callIntent = new Intent(Intent.ACTION_CALL); 
    					callIntent.setData(Uri.parse("tel:+"+phoneinternationalTxt));
    					startActivity(callIntent);
        			}
    			}
    		});
        }
        
        // getting email data
        final String emailTxt = HotelService.hi_email;
        // in case there is no email data supress the button
        Button emailbtn = (Button)view.findViewById(R.id.email);
        if (emailTxt.equals("take3dsenglish")) {
        	emailbtn.setVisibility(View.GONE);
        } else {
        	emailbtn.setText(emailTxt);
        	emailbtn.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View view) {
        			// Sending mail is offered only while a network is connected; otherwise a toast
        			// explains why nothing happens.
        			if(isNetworkAvailable()){
            			// setting the Hotel email
	    	        	String[] emailarr = {emailTxt};
	    	        	//sharing by email
	    	        	Intent email = new Intent(Intent.ACTION_SEND);
	    	        	// EXTRA_EMAIL expects an array of recipients, which is why the single
	    	        	// address is wrapped.
	    	        	email.putExtra(Intent.EXTRA_EMAIL, emailarr);
	    	        	//adding subject
	    	        	email.putExtra(Intent.EXTRA_SUBJECT,"Android Information Mail");
	    	        	//adding body
	    	        	email.putExtra(Intent.EXTRA_TEXT, "");					        
	    	        	// setting type to email 
	    	        	email.setType("message/rfc822");
	    	        	try {
	    	        	    // If no app can take the intent, ActivityNotFoundException is thrown
	    	        	    // and caught below, and a toast is shown in its place.
	    	        	    startActivity(Intent.createChooser(email, "Choose an Email client :"));
	    	        	}catch (ActivityNotFoundException ex) {
	    	        		Toast.makeText(getActivity(), 
			        		    	"There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    	        	}
        			}else{
        				Context context = getActivity().getApplicationContext();
        				CharSequence text = "For this function the app requires internet access";
        				int duration = Toast.LENGTH_SHORT;
        				Toast toast = Toast.makeText(context, text, duration);
        				toast.show();
        			}
    			}
    		});
        }
        
        // getting website data
        final String websiteTxt = HotelService.hi_website;
        // in case there is no website just supress the button from ui
        Button websitebtn = (Button)view.findViewById(R.id.website);
        if(websiteTxt.equals("take3dsenglish")) {
        	websitebtn.setVisibility(View.GONE);
        }else{
	        websitebtn.setText(websiteTxt);
	        websitebtn.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		// checking internet connection
	        		if(isNetworkAvailable()){
	        			Uri uriUrl = Uri.parse(websiteTxt.contains("://") ? websiteTxt : "http://" + websiteTxt);
		        		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		        		startActivity(launchBrowser); 
	        		}else{
	        			Context context = getActivity().getApplicationContext();
	        			CharSequence text = "For this function the app requires internet access";
	        			int duration = Toast.LENGTH_SHORT;
	        			Toast toast = Toast.makeText(context, text, duration);
        				toast.show();	
	        		}
	        	}
	        });
        }
                
        // checking admob and in app advertising - without any ads the scroll view takes the ads' space
        inappcount = inappImages.length;
        
        RelativeLayout admob_layout = (RelativeLayout)view.findViewById(R.id.admob_layout);
        RelativeLayout inapp_layout = (RelativeLayout)view.findViewById(R.id.inappadv_layout);
        // AdMob takes precedence, so in-app adverts appear only when the flag is not exactly
        // "yes". The null test keeps equals from throwing.
        if(HotelService.app_enableAdMob!=null && HotelService.app_enableAdMob.equals("yes")){
        	// make the layout visible
        	admob_layout.setVisibility(View.VISIBLE);
        		
        	String ADMOB_ID = HotelService.app_adMobPublisherId;
        		
        	// Create the adView
        	AdView adView = new AdView(getActivity());
        	adView.setAdUnitId(ADMOB_ID);
        	// The unit id comes from HotelService and the ad uses the standard banner size; the
        	// view is built in code and added to the layout below.
        	adView.setAdSize(AdSize.BANNER);

        	// add it inside the admob_layout
        	admob_layout.addView(adView);

        	AdRequest adRequest = new AdRequest.Builder().build();
        	    	    
        	// Start loading the ad 
        	adView.loadAd(adRequest);
        }else if(inappcount>0){
        	// make the layout visible
        	inapp_layout.setVisibility(View.VISIBLE);
        		
        	// if inapp exist start the animation
			inappTimer = new Timer();
			// get the slider runnable
		    final Runnable mUpdateResultsInApp = new Runnable() {
		        public void run() {
		           	AnimateSlideshowInapp();
		        }
		    };
		        
		    inappTimer.scheduleAtFixedRate(new TimerTask() {
		        public void run() {
		            mHandler.post(mUpdateResultsInApp);
		        }
		    }, delay, period);
		        
			//added onClick Listener
			ImageButton inAppBtn = (ImageButton)view.findViewById(R.id.inappadv_btn);
			inAppBtn.setOnClickListener(new View.OnClickListener() {
 		       	public void onClick(View view) {		       		
 		       		// checking internet connection
 		       		if(isNetworkAvailable()){
 		       			// preparing the post connection
 		       			final HttpPost postHttp = new HttpPost(hotelClicks);
 		       			// The link is read when the click happens, at the current advert index, so
 		       			// it belongs to the image on screen. Activity is captured here on the UI
 		       			// thread for use inside the thread below.
 		       			final String link = HotelService.inappLink[imagePositionCount];
 		       			final Activity activity = getActivity();
 		       			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
 		       			// The form body carries a fixed application_id of "1", the advert link as
 		       			// adv_id, and a string resource as give_permission, URL-encoded.
 		       			nameValuePairs.add(new BasicNameValuePair("application_id", "1"));
 		       			nameValuePairs.add(new BasicNameValuePair("adv_id", link));
 		       			nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
 		       			try {
 		       				// If encoding fails, the failure is only printed and the request still
 		       				// runs.
 		       				postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
 		       			} catch (UnsupportedEncodingException e1) {
 		       				e1.printStackTrace();
 		       			}
 		       			// executing the post task
 		       			Thread h = new Thread(new Runnable() {
 		       			    public void run(){
 		       			    	try {
 									// The lock makes simultaneous clicks use the shared client one
 									// at a time. Consuming the entity releases the connection so
 									// the client can send again.
 									synchronized (hc) {
 										response = hc.execute(postHttp);
 										EntityUtils.consume(response.getEntity());
 									}
 		       			    	} catch (ClientProtocolException e) {
 									e.printStackTrace();
 		       			    	} catch (IOException e) {
 									e.printStackTrace();
 		       			    	}
 		       			    	// checking link
 		       			    	if(!link.equals("")){
 		       			    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
 		       			    		activity.startActivity(browserIntent);
 		       			    	}
 		       			    }
 		       			});
 		       			h.start(); 		       				
 		       		}else{
 		       			Context context = getActivity().getApplicationContext();
 		       			CharSequence text = "For this function the app requires internet access";
 		       			int duration = Toast.LENGTH_SHORT;
 		       			Toast toast = Toast.makeText(context, text, duration);
 		       			toast.show();
 		       		}
 		       	}
 		    });
        }else{
        	// With neither kind of advert, the scroll view's margins are zeroed.
        	ScrollView scrollView = (ScrollView)view.findViewById(R.id.scrollhotelinfo);
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
        	params.setMargins(0, 0, 0, 0); //substitute parameters for left, top, right, bottom
        	scrollView.setLayoutParams(params);
        }
		
		/**
		 * open messages
		 */
		
		final ImageButton msgBtn = (ImageButton)view.findViewById(R.id.messagesBtn);
        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intnt = new Intent(getActivity(), MessagesActivity.class);
				getActivity().startActivity(intnt);
				// The host activity is finished after MessagesActivity starts, so Back does not
				// return here.
				getActivity().finish();
            }
        });
        
        // retrieving the message counter
		int newmsg = HotelService.getMsgHolder();
        // The count badge is shown only for a positive count; otherwise it keeps the visibility
        // set in the layout.
        if(newmsg > 0){
        	TextView msgtxt = (TextView)view.findViewById(R.id.num_msg_txt);
        	msgtxt.setVisibility(View.VISIBLE);
        	msgtxt.setText(String.valueOf(newmsg));
        }
        
		return view;        
    } 
    
    // set gallery images with fade in effect from java 
    public void AnimateSlideshow() {
    	ImageView bgImageView = (ImageView)view.findViewById(R.id.hotelgall);
    	// Advances first, then wraps: with 3 images the index goes 0→1→2→0.
    	hiPositionCount++;
        if (hiPositionCount >= hicount) {
        	hiPositionCount = 0; 
        }
        // Storage state is checked again on every tick, so the source follows mounting changes.
        isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(isSDPresent){
    		File SDCardRoot = Environment.getExternalStorageDirectory();
    		File bgFile = new File(SDCardRoot, "LS-Hotel/" + GalImages[hiPositionCount]);
    		String pathToFile = bgFile.toString(); 
    		if (bgFile.exists()) { 
    			higBitmap = BitmapFactory.decodeFile(pathToFile);
    			bgImageView.setImageResource(0);
    			bgImageView.setAdjustViewBounds(true);
    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			bgImageView.setImageBitmap(higBitmap);
    			// Fades from fully transparent to opaque over 500 ms, and setFillAfter keeps the
    			// final alpha. The fallback drawable below appears without a fade.
    			AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
                fadeIn.setDuration(500);
                fadeIn.setFillAfter(true);
                bgImageView.startAnimation(fadeIn);
    		}else{
    			bgImageView.setImageResource(R.drawable.sliderfirst);
    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		}	    		
		}else{
			File bgFile = new File(getActivity().getFilesDir() + File.separator + GalImages[hiPositionCount]);
    		String pathToFile = bgFile.toString(); 
    		if (bgFile.exists()) { 
    			higBitmap = BitmapFactory.decodeFile(pathToFile);
    			bgImageView.setImageResource(0);
    			bgImageView.setAdjustViewBounds(true);
    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			bgImageView.setImageBitmap(higBitmap);
    			AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
                fadeIn.setDuration(500);
                fadeIn.setFillAfter(true);
                bgImageView.startAnimation(fadeIn);
    		}else{
    			bgImageView.setImageResource(R.drawable.sliderfirst);
    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		}	    		
		}
    }
    
    // rotate the inapp advertising images
    private void AnimateSlideshowInapp() {
    	ImageView bgImageView = (ImageView)view.findViewById(R.id.inappadv_btn);
    	// Same wrap as the gallery. If the advert file is missing, nothing is set and the previous
    	// advert stays visible.
    	imagePositionCount++;
        if (imagePositionCount >= inappcount) {
        	imagePositionCount = 0; 
        }
        isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(isSDPresent){
    		File SDCardRoot = Environment.getExternalStorageDirectory();
    		File bgFile = new File(SDCardRoot, "LS-Hotel/" + inappImages[imagePositionCount]);
    		String pathToFile = bgFile.toString(); 
    		if (bgFile.exists()) { 
    			higBitmap = BitmapFactory.decodeFile(pathToFile);
    			bgImageView.setImageResource(0);
    			bgImageView.setAdjustViewBounds(true);
    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			bgImageView.setImageBitmap(higBitmap);
    		}	    		
		}else{
			File bgFile = new File(getActivity().getFilesDir() + File.separator + inappImages[imagePositionCount]);
    		String pathToFile = bgFile.toString(); 
    		if (bgFile.exists()) { 
    			higBitmap = BitmapFactory.decodeFile(pathToFile);
    			bgImageView.setImageResource(0);
    			bgImageView.setAdjustViewBounds(true);
    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			bgImageView.setImageBitmap(higBitmap);
    		}	    		
		}
    }
    
    // private function to check internet connection
    private boolean isNetworkAvailable() {
    	// Returns true when the active network is connected.
    	ConnectivityManager connectivityManager 
    		  = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	// getActiveNetworkInfo returns null when there is no active network, hence the null test
    	// before isConnected.
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    @Override
    public void onDestroyView() {
    	// Done in both onDestroyView and onDestroy; Timer.cancel may be called again without
    	// effect.
    	HotelService.msgTimer.purge();
    	HotelService.msgTimer.cancel();
    	
    	// purge the timer 
    	if(hicount> 1){
    		// The conditions match those under which each timer was created in onCreateView.
    		animTimer.purge();
    		animTimer.cancel();
    	}
		if(inappcount > 0){
			inappTimer.purge();
			inappTimer.cancel();
		}
    	
		super.onDestroyView();  
    }
    
    @Override
    public void onDestroy() {
    	HotelService.msgTimer.purge();
    	HotelService.msgTimer.cancel();
    	// purge the timer 
    	if(hicount> 1){
    		animTimer.purge();
    		animTimer.cancel();
    	}
		if(inappcount > 0){
			inappTimer.purge();
			inappTimer.cancel();
		}
		super.onDestroy();
    }
}
