/*
 * Builds the accommodation screen from values held statically in HotelService: a title, a
 * description, a services block and a gallery image. With more than one gallery image, a Timer
 * posts to a Handler every six seconds, so AnimateSlideshow cycles the images on the UI thread; a
 * single image is shown once. The bottom area holds one of three things: an AdMob banner, a
 * rotating in-app advert whose click reports to a server and opens a link, or nothing, in which
 * case the scroll view loses its margins. Images come from an LS-Hotel folder on external storage
 * when it is mounted, otherwise from the app's files directory. The timers are cancelled in
 * onDestroyView and onDestroy.
 */
package gr.garrinia.telesilla;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class AccomodationFragment extends Fragment {
	public static final String TAG = AccomodationFragment.class.getSimpleName();
	public static final Uri ACCOMOD_URI = new Uri.Builder().scheme("settings").authority("accomodation").build();
	View view;
	/**
	 * File names relative to the image folder, shared by onCreateView and both slideshow methods.
	 */
	static String[] accomImages = null, inappImages = null;
	public static Timer animTimer, inappTimer;
	/**
	 * The position counters index into accomImages and inappImages, and the count fields hold
	 * those arrays' lengths. Being static, they outlive a fragment instance, so onCreateView
	 * resets them.
	 */
	static int accomodPositionCount, accomodcount,imagePositionCount,inappcount;
	
	Bitmap accomodgBitmap;
    Boolean isSDPresent;
    
	/**
	 * One client per fragment. Click threads synchronize on it, so two requests never run on it at
	 * once.
	 */
	final DefaultHttpClient hc = new DefaultHttpClient();
	HttpResponse response;
	
	String appdomain,hotelClicks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.accomodation_fragment, container,
				false);
		
		appdomain = getResources().getString(R.string.appdomain);
		// Click-report endpoint, built as appdomain followed by "hotelClick.php".
		hotelClicks = appdomain + "hotelClick.php";
		
		HotelService.messagesUi = false;
		HotelService.refreshMsg();
		
		// Resets the static counters so a new view starts its slideshows from the beginning
		// instead of where a previous instance stopped.
		accomodPositionCount = 0;
		accomodcount = 0;
		imagePositionCount = 0;
		inappcount = 0;
		
		// Runs before the image list and the acc_ fields are read below, since those values are
		// taken from HotelService after this call.
		HotelService.getAccomodation();
		accomImages = HotelService.getAccomodationImageByRoom();
		inappImages = HotelService.inappImgHolder;
		
		TextView txt = (TextView) view.findViewById(R.id.txt_title);
		txt.setText(HotelService.acc_name2);

		String descTxt = HotelService.acc_hoteldescription;
		TextView accomoddesc = (TextView) view.findViewById(R.id.txt_accomod_description);
		
		// The marker text "take3dsenglish" means there is no description, so the view is hidden
		// rather than showing the marker.
		if(descTxt.equals("take3dsenglish")){
			accomoddesc.setVisibility(View.GONE);
			
		}
		else{
			accomoddesc.setText(descTxt);
		}
		
		String servicesTxt = HotelService.acc_servicesamenities;
		String servicesTitle = HotelService.men_servicesamenities;
		TextView accomodserv = (TextView) view.findViewById(R.id.txt_accomod_servicesamenities);
		if(servicesTxt.equals("take3dsenglish")){
			accomodserv.setVisibility(View.GONE);
		}
		else{
			// The title is underlined through HTML, followed by a blank line and the plain text.
			// TextUtils.concat keeps the underline span in the joined text.
			accomodserv.setText(TextUtils.concat(Html.fromHtml("<u>" + servicesTitle + "</u>"), "\n\n", servicesTxt));
		}
		
		final Handler mHandler = new Handler();
		int delay = 0; // no initial delay
		int period = 6000; // repeat every 6 sec.
        
        // Decides both which branch below shows the gallery and where AnimateSlideshow wraps
        // around.
        accomodcount = accomImages.length;
        
     // Create runnable for posting
        final Runnable mUpdateResults = new Runnable() {
            public void run() {
          	if(accomodcount>0){
            	AnimateSlideshow();
            	}
            }
        };
		
		// Two or more images rotate, one image is drawn once, and with zero images the layout's
		// default image stays.
		if(accomodcount > 1){
        
			animTimer = new Timer();
			// The delay is zero, so the first tick comes at once. Because AnimateSlideshow
			// increments before loading, the first image it shows is index 1; with 3 images the
			// order is 1, 2, 0, 1 and so on.
			animTimer.scheduleAtFixedRate(new TimerTask() {

				public void run() {
					mHandler.post(mUpdateResults);
				}

			}, delay, period);
		}
		else if(accomodcount == 1){
			ImageView bgImageView = (ImageView) view.findViewById(R.id.accomodgall);
			
			// A mounted external storage selects the LS-Hotel folder; otherwise the internal files
			// directory is used.
			isSDPresent = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED);
    	 
            if(isSDPresent){
    		
    			final File SDCardRoot = Environment.getExternalStorageDirectory();
    		  
    			File bgFile = new File(SDCardRoot,"LS-Hotel/" + accomImages[0]);
    		
    			String pathToFile = bgFile.toString();
    		
    		// When the file is missing, the bundled sliderfirst drawable is shown instead.
    		if (bgFile.exists()) {
    			
 			   		accomodgBitmap = BitmapFactory.decodeFile(pathToFile);
 			   		
 			   		// Clears any resource drawable before the decoded bitmap is set.
 			   		bgImageView.setImageResource(0);
 			   		bgImageView.setAdjustViewBounds(true);
                    bgImageView.setScaleType(ScaleType.CENTER_CROP);
 			   		bgImageView.setImageBitmap(accomodgBitmap);
    			   
    		}
    		else{
    			bgImageView.setImageResource(R.drawable.sliderfirst);
    			bgImageView.setScaleType(ScaleType.CENTER_CROP);
    		}
            }
            else{
            	// The same file name is looked up under the app's private files directory.
            	File bgFile = new File(getActivity().getFilesDir() + File.separator + accomImages[0]);
    			String pathToFile = bgFile.toString();
    			
    			if (bgFile.exists()) {
    		       	accomodgBitmap = BitmapFactory.decodeFile(pathToFile);
    		       	bgImageView.setImageResource(0);
    		       	bgImageView.setAdjustViewBounds(true);
    		       	bgImageView.setScaleType(ScaleType.CENTER_CROP);
    		       	bgImageView.setImageBitmap(accomodgBitmap);
    		    }
    		     		   
    		   	else{
    		   		bgImageView.setImageResource(R.drawable.sliderfirst);
    		   		bgImageView.setScaleType(ScaleType.CENTER_CROP);
    		   	}
            }
		}
        
        inappcount = inappImages.length;
        
        RelativeLayout admob_layout = (RelativeLayout) view.findViewById(R.id.admob_layout);
        RelativeLayout inapp_layout = (RelativeLayout) view.findViewById(R.id.inappadv_layout);
        
        // AdMob takes precedence, and the null check comes first so equals is never called on
        // null. The in-app advert appears only when AdMob is not enabled and there is at least one
        // advert image.
        if((HotelService.app_enableAdMob!=null)&&(HotelService.app_enableAdMob.equals("yes"))){
        	admob_layout.setVisibility(View.VISIBLE);
        	// ADMOB
        	String adMobId = HotelService.app_adMobPublisherId;
        	
            AdView adView = new AdView(getActivity());
            adView.setAdUnitId(adMobId);
            adView.setAdSize(AdSize.BANNER);

            admob_layout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else if(inappcount > 0){
        	inapp_layout.setVisibility(View.VISIBLE);
        	// This timer is only created in this branch, so inappTimer can still be null when the
        	// fragment is destroyed.
        	inappTimer = new Timer();
        	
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
        	
        	ImageButton inAppBtn = (ImageButton) view.findViewById(R.id.inappadv_btn);
			inAppBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if(isNetworkAvailable())
				{
					final HttpPost postHttp = new HttpPost(hotelClicks);
					// The link is picked by imagePositionCount, the advert currently shown, so the
					// inappLink entries are read in step with inappImages.
					final String link = HotelService.inappLink[imagePositionCount];
					final Activity activity = getActivity();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("application_id","1"));
					nameValuePairs.add(new BasicNameValuePair("adv_id", link));
					nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
					
					try {
						// If encoding fails, only the stack trace is printed and the request is
						// still sent without this form body.
						postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					} 
					catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					// The request runs off the main thread, which Android does not allow for
					// network calls. The activity is captured beforehand because the thread may
					// outlive the fragment's attachment.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Consuming the entity releases the connection so the shared
								// client can execute the next click's request.
								synchronized (hc) {
									response = hc.execute(postHttp);
									EntityUtils.consume(response.getEntity());
								}
								
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// The browser opens even when the report failed. An empty link means
							// the click is only reported.
							if(!link.equals("")){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(link));
								activity.startActivity(browserIntent);
							}
						}}).start();
					
					}
				else{
					// When offline, nothing is reported and no link is opened.
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
		           	toast.show();
				}			
			}
		});
        	
        }
        else{
        	// GET THE VIEW
        	ScrollView lay = (ScrollView) view.findViewById(R.id.scrollaccomod);
        	
        	// CHANGE THE MARGINS
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay.getLayoutParams();
        	// With neither banner shown, zero margins remove the space kept free for the bottom
        	// area.
        	params.setMargins(0, 0, 0, 0);
        	
        	// SET VIEW LAYOUT
        	lay.setLayoutParams(params);
        }
        
     // IMAGEBUTTON MESSAGE
    	ImageButton msgBtn = (ImageButton) view.findViewById(R.id.messagesBtn);
        msgBtn.setOnClickListener(new OnClickListener() {   

			@Override
 			public void onClick(View v) {
				
				Intent intnt = new Intent(getActivity(), MessagesActivity.class);
 	  			getActivity().startActivity(intnt);
 	  			// Finishing the host activity means Back from the messages screen does not return
 	  			// here.
 	  			getActivity().finish();
				
			}
          });
    	
        // The badge is shown only for a positive count; otherwise it keeps its layout visibility.
        int newmsg = HotelService.getMsgHolder();
        
        if(newmsg>0){
        	TextView msgtxt = (TextView) view.findViewById(R.id.num_msg_txt);
        	msgtxt.setVisibility(View.VISIBLE);
        	msgtxt.setText(String.valueOf(newmsg));
        }
     	
		return view;
	}
	
	/**
	 * Advances the position first and wraps it to 0 when it reaches accomodcount, then loads that
	 * image with a 500 ms fade-in. For example, with accomodcount 3, the index goes 2 to 3 and
	 * wraps to 0.
	 */
	public void AnimateSlideshow() {
		ImageView bgImageView = (ImageView) view
				.findViewById(R.id.accomodgall);
		accomodPositionCount++;
		
		if (accomodPositionCount == accomodcount) {
			accomodPositionCount = 0;
		}
		
		// Storage is checked again on every tick, so the source can change between images if the
		// card is mounted or removed.
		isSDPresent = Environment.getExternalStorageState()
	             .equals(Environment.MEDIA_MOUNTED);
		
		if(isSDPresent){
			
			final File SDCardRoot = Environment.getExternalStorageDirectory();
		  
			File bgFile = new File(SDCardRoot,"LS-Hotel/" + accomImages[accomodPositionCount]);
		
			String pathToFile = bgFile.toString();
		
			if (bgFile.exists()) {
				   
		           accomodgBitmap = BitmapFactory.decodeFile(pathToFile);
		           bgImageView.setImageResource(0);
		           bgImageView.setAdjustViewBounds(true);
		           bgImageView.setScaleType(ScaleType.CENTER_CROP);
		           bgImageView.setImageBitmap(accomodgBitmap);
		           
		           AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
			       fadeIn.setDuration(500);
			       fadeIn.setFillAfter(true);
			       bgImageView.startAnimation(fadeIn);
			 		   
			}
			else{
				// The fallback drawable is set without the fade animation.
				bgImageView.setImageResource(R.drawable.sliderfirst);
				bgImageView.setScaleType(ScaleType.CENTER_CROP);
			}
		}
		else{
			File bgFile = new File(getActivity().getFilesDir() + File.separator + accomImages[accomodPositionCount]);
			String pathToFile = bgFile.toString();
			
			if (bgFile.exists()) {
		       	accomodgBitmap = BitmapFactory.decodeFile(pathToFile);
		       	bgImageView.setImageResource(0);
		       	bgImageView.setAdjustViewBounds(true);
		       	bgImageView.setScaleType(ScaleType.CENTER_CROP);
		       	bgImageView.setImageBitmap(accomodgBitmap);
		       	AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
			    fadeIn.setDuration(500);
			    fadeIn.setFillAfter(true);
			    bgImageView.startAnimation(fadeIn);
		    }
		     		   
		   	else{
		   		bgImageView.setImageResource(R.drawable.sliderfirst);
		   		bgImageView.setScaleType(ScaleType.CENTER_CROP);
		   	}
		}
	}
	
	/**
	 * Cycles the advert button's image with the same wrap rule as AnimateSlideshow but with no
	 * fade. A missing file leaves the previous image in place, although imagePositionCount still
	 * moves on, so a click reports the link for the new position.
	 */
	private void AnimateSlideshowInapp() {
		 
		 ImageView bgImageView = (ImageView) view
					.findViewById(R.id.inappadv_btn);
			imagePositionCount++;
			
			if (imagePositionCount == inappcount) {
				imagePositionCount = 0;
			}
			
			
			isSDPresent = Environment.getExternalStorageState()
		             .equals(Environment.MEDIA_MOUNTED);
			
			if(isSDPresent){
				
				final File SDCardRoot = Environment.getExternalStorageDirectory();
			  
				File bgFile = new File(SDCardRoot,"LS-Hotel/" + inappImages[imagePositionCount]);
			
				String pathToFile = bgFile.toString();
			
				if (bgFile.exists()) {
					   
			           accomodgBitmap = BitmapFactory.decodeFile(pathToFile);
			           bgImageView.setImageResource(0);
			           bgImageView.setAdjustViewBounds(true);
			           bgImageView.setScaleType(ScaleType.CENTER_CROP);
			           bgImageView.setImageBitmap(accomodgBitmap);
			 		   
			}
		}
			else{
				File bgFile = new File(getActivity().getFilesDir() + File.separator + inappImages[imagePositionCount]);
				String pathToFile = bgFile.toString();
				
				if (bgFile.exists()) {
			       	accomodgBitmap = BitmapFactory.decodeFile(pathToFile);
			       	bgImageView.setImageResource(0);
			       	bgImageView.setAdjustViewBounds(true);
			       	bgImageView.setScaleType(ScaleType.CENTER_CROP);
			       	bgImageView.setImageBitmap(accomodgBitmap);
			    }
			     		   
			}
		}
		
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no default network.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // An active network counts only once it is connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
    public void onDestroyView() {
		// The message timer is cancelled without a condition.
		HotelService.msgTimer.purge();
		HotelService.msgTimer.cancel();
		
		// animTimer exists only when more than one gallery image was found, which is the same test
		// used to create it.
		if(accomodcount > 1){
		animTimer.purge();
		animTimer.cancel();
		}
		
		// the in-app timer is only created when AdMob is disabled
		if(inappcount > 0 && inappTimer != null){
			inappTimer.purge();
			inappTimer.cancel();
		}
    	
    	super.onDestroyView();
        
    }
	
	/**
	 * Repeats the cancellation from onDestroyView for the case where it did not run; cancelling an
	 * already cancelled Timer has no effect.
	 */
	@Override
    public void onDestroy() {
		HotelService.msgTimer.purge();
		HotelService.msgTimer.cancel();
		if(accomodcount > 1){
		animTimer.purge();
		animTimer.cancel();
		}
		
		if(inappcount > 0 && inappTimer != null){
			inappTimer.purge();
			inappTimer.cancel();
		}
    	
    	super.onDestroy();
        
    }
	
	

}
