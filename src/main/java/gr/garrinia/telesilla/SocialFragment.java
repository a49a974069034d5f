/*
 * Shows a web page in a WebView with, below it, a rotating in-app advertisement image, an AdMob
 * banner or no advertisement. onCreateView chooses the case from the number of images in
 * HotelService.inappImgHolder. When there are images, a Timer posts AnimateSlideshowInapp to the
 * main thread every 6 seconds; it advances the shared static imagePositionCount and loads the
 * matching image file. Tapping the advertisement posts a click record on a background thread,
 * using that same position to pick the link, then opens the link. The view teardown methods cancel
 * the message timer and, when images exist, the slideshow timer.
 */
package gr.garrinia.telesilla;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class SocialFragment extends Fragment{
	View view;
	WebView webview;
	static int linkHolder;
	public static final String TAG = SocialFragment.class.getSimpleName();
	public static final Uri SOCIAL_URI =
			new Uri.Builder().scheme("settings").authority("social").build();

//Request Parameter
	String appdomain, hotelClicks;
	/**
	 * Written by the click worker thread inside the lock on hc.
	 */
	HttpResponse response;
	/**
	 * One client is shared by all advertisement clicks, so its use is serialized with synchronized
	 * (hc).
	 */
	final DefaultHttpClient hc = new DefaultHttpClient();

	Bitmap higBitmap;
	Boolean isSDPresent;
	/**
	 * Static, so these values are shared by every instance of this fragment. imagePositionCount
	 * indexes both inappImages and HotelService.inappLink, so both arrays are read at the same
	 * position.
	 */
	static String [] inappImages;
	public static Timer inappTimer;
	static int inappcount;
	static int imagePositionCount;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.social_fragment, container, false);

		// Created in code rather than inflated, and added to webview_lnr in each branch below with
		// margins suited to what sits under it.
		webview = new WebView(getActivity());
	    WebSettings settings = webview.getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setDomStorageEnabled(true);

	    appdomain = getResources().getString(R.string.appdomain);
	    // Plain concatenation with no separator, so the appdomain string resource has to end with
	    // the path separator.
	    hotelClicks = appdomain+"hotelClick.php";

	  //Check Network Connectivity
	  	if(isNetworkAvailable() == false)
	  	{
	  		// Only a warning: the fragment is still built and the URL is still loaded.
	  		Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
	  				toast.show();
	  	}

    //Get New Msg
	  	HotelService.messagesUi = false;
		// Clears HotelService.messagesUi before asking HotelService to refresh messages; both are
		// handled in HotelService.
		HotelService.refreshMsg();

	 //InappAdv Images Holder
		inappImages = HotelService.inappImgHolder;
	    final Handler mHandler = new Handler();
		// With a delay of 0, the first slide change runs at once. AnimateSlideshowInapp increments
		// before loading, so starting from position 0 with three images the button first shows
		// index 1.
		final int delay = 0; // milliseconds of delay in the first execution
		final int new_period = 6000; // time interval between iterations
		// Decides the branch below. A length of 0 falls to the AdMob-or-nothing case.
		inappcount = inappImages.length;

		// TimerTask runs on the Timer's own thread, so it only posts this Runnable to mHandler.
		// mHandler was created here on the main thread, where the view changes have to happen.
		final Runnable mUpdateResultsInApp = new Runnable() {
			   public void run() {

				   AnimateSlideshowInapp();

			   }
		};
		if(inappcount > 0){

			LinearLayout web_lnr = (LinearLayout) view.findViewById(R.id.webview_lnr);
				// Define the LayoutParams
		        LinearLayout.LayoutParams web_params =
            		new LinearLayout.LayoutParams(
            			LinearLayout.LayoutParams.FILL_PARENT,
            			LinearLayout.LayoutParams.FILL_PARENT
            		);
		        DisplayMetrics metrics = new DisplayMetrics();
		        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			   // Reset margin for each device
			   if(view.findViewById(R.id.accomFrag).getTag().equals("mobile")){
				   // The bottom margin that leaves room for the advertisement follows the density
				   // bucket: low 37, medium 50, high 75, xhigh 100, and xxhigh or xxxhigh 150. Any
				   // other density, such as tvdpi, keeps a margin of 0.
				   if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
				   {
					   web_params.setMargins(0, 0, 0, 37);
				   }
				   else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
				   {
					   web_params.setMargins(0, 0, 0, 50);
				   }
				   else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
				   {
					   web_params.setMargins(0, 0, 0, 75);
				   }
				   else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
				   {
					   web_params.setMargins(0, 0, 0, 100);
				   }
				   else if(metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH || metrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH)
				   {
					   web_params.setMargins(0, 0, 0, 150);
				   }
			   }
			   else if(view.findViewById(R.id.accomFrag).getTag().equals("tab7")){
				   //Set the margins of the LayoutParams
				   web_params.setMargins(0, 0, 0, 50);
			   }
			   else if(view.findViewById(R.id.accomFrag).getTag().equals("tab10")){
				   //Set the margins of the LayoutParams
				   web_params.setMargins(0, 0, 0, 50);
			   }

            //Add the WebView to the layout
			web_lnr.addView(webview, web_params);

            //Hide AdMob Frame layout
            RelativeLayout rlt = (RelativeLayout) view.findViewById(R.id.admob_layout);
			// The in-app slideshow takes the advertisement area, so the AdMob container is hidden.
			rlt.setVisibility(View.GONE);

 	      //InappAdv ((START) TimerTask)
			inappTimer = new Timer();
			// Fixed rate: each run is timed from the schedule, not from the end of the previous
			// run.
			inappTimer.scheduleAtFixedRate(new TimerTask() {
		   	  public void run() {
		   		 mHandler.post(mUpdateResultsInApp);
		   	  }
		   	}, delay, new_period);

		}
		else if(inappcount == 0){

			 final RelativeLayout rlt_ad = (RelativeLayout) view.findViewById(R.id.admob_layout);
	         final RelativeLayout rlt = (RelativeLayout) view.findViewById(R.id.inappadv_layout);
			 // AdMob is used only when the flag is exactly "yes". null or any other value falls to
			 // the branch with no advertisement and no bottom margin.
			 if(HotelService.app_enableAdMob != null && HotelService.app_enableAdMob.equals("yes")){

				 	 // LL reference
					LinearLayout web_lnr = (LinearLayout) view.findViewById(R.id.webview_lnr);
					// Define the LayoutParams
			        LinearLayout.LayoutParams web_params =
		            		new LinearLayout.LayoutParams(
		            			LinearLayout.LayoutParams.FILL_PARENT,
		            			LinearLayout.LayoutParams.FILL_PARENT
		            		);
				    //Set the margins of the LayoutParams
		            web_params.setMargins(0, 0, 0, 50);
		            //Add the WebView to the layout
					web_lnr.addView(webview, web_params);
				   //AdMob AppID
	               String adMobId = HotelService.app_adMobPublisherId;
	               //Hide InAppAdv Frame layout
	               rlt.setVisibility(View.GONE);

	               // Create an ad.
	               AdView adView = new AdView(getActivity());
	               // The ad unit id comes from HotelService.app_adMobPublisherId and must be set
	               // before loadAd.
	               adView.setAdUnitId(adMobId);
	               adView.setAdSize(AdSize.BANNER);

	               rlt_ad.addView(adView);

	               AdRequest adRequest = new AdRequest.Builder().build();
			 	   // Load ads into Banner Ads.
			 	   adView.loadAd(adRequest);
			 }
			 else{
			   	    // LL reference
					LinearLayout web_lnr = (LinearLayout) view.findViewById(R.id.webview_lnr);
					// Define the LayoutParams
			        LinearLayout.LayoutParams web_params =
		            		new LinearLayout.LayoutParams(
		            			LinearLayout.LayoutParams.FILL_PARENT,
		            			LinearLayout.LayoutParams.FILL_PARENT
		            		);
				    //Set the margins of the LayoutParams
		            web_params.setMargins(0, 0, 0, 0);
		            //Add the WebView to the layout
					web_lnr.addView(webview, web_params);
			   	   //Hide AdMob Adv
			   	   rlt_ad.setVisibility(View.GONE);
			   	   //Hide InAppAdv Frame layout
			   	   rlt.setVisibility(View.GONE);
			 }

		}

        //InApp Adv Event
		ImageButton inAppBtn = (ImageButton) view.findViewById(R.id.inappadv_btn);
			// Records a click on the current slide and then opens its link.
			inAppBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
					//Adv Clicks Api Integration
						if(isNetworkAvailable()){
						    //Counting Applications Clicks
			    		 	final HttpPost postHttp = new HttpPost(hotelClicks);
			    		 	// Read at click time, so it matches the slide being shown at that
			    		 	// moment.
			    		 	final String link = HotelService.inappLink[imagePositionCount];
			    		 	// Captured on the main thread so the worker thread uses the activity
			    		 	// present when the button was tapped.
			    		 	final Activity activity = getActivity();

			    		 	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						    // application_id is fixed at "1", and adv_id carries the link string
						    // itself.
						    nameValuePairs.add(new BasicNameValuePair("application_id", "1"));
						    nameValuePairs.add(new BasicNameValuePair("adv_id", link));
						    nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));

						    try {

							    	// If encoding fails, the trace is printed and the post is
							    	// still sent, without a body.
							    	postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						    } catch (UnsupportedEncodingException e1) {
				        			e1.printStackTrace();
				         	}

					        new Thread(new Runnable() {

						         public void run() {

						        		try {
						        			// Consuming the entity releases the connection, so the
						        			// shared client can be used again for the next click.
						        			synchronized (hc) {
						        				response = hc.execute(postHttp);
						        				EntityUtils.consume(response.getEntity());
						        			}

					    				} catch (ClientProtocolException e) {
												e.printStackTrace();
					    				} catch (IOException e) {
												e.printStackTrace();
					    				}
						        		// Network errors above are only printed, so the link still
						        		// opens after a failed post. An empty link opens nothing.
						        		if( !link.equals("")){

		    								Intent browserIntent =
		    									     new Intent(Intent.ACTION_VIEW, Uri.parse(
		    									    		 link));
						                 activity.startActivity(browserIntent);
	    							    }

							    }

							  }).start();

						}//END Network connectivity
						else{

				    		// Without a network, nothing is posted and no link is opened.
				    		Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
					   				toast.show();
						}

		 	    }

			});

		TextView txt = (TextView) view.findViewById(R.id.txt_title);
			   // The title and URL come from static fields on SideMenuFragmentActivity, so these
			   // have to be set before this fragment is created.
			   txt.setText(SideMenuFragmentActivity.socialtext);
		webview.loadUrl(SideMenuFragmentActivity.socialurl);
		webview.setWebViewClient(new InnerWebViewClient());

	    ImageButton msgBtn = (ImageButton) view.findViewById(R.id.messagesBtn);
	    msgBtn.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {

	           Intent intnt = new Intent(getActivity(), MessagesActivity.class);
	           getActivity().startActivity(intnt);
	           // Finishes the hosting activity after starting MessagesActivity.
	           getActivity().finish();

	    }

	  });

	   // The badge is made visible and filled only for a positive count; otherwise it keeps its
	   // visibility from the layout.
	   int newmsg = HotelService.getMsgHolder();
       if(newmsg > 0 ){
	        TextView msgtxt = (TextView) view.findViewById(R.id.num_msg_txt);
	                    msgtxt.setVisibility(View.VISIBLE);
	           msgtxt.setText(String.valueOf(newmsg));

	   }

		return view;
	}

	/**
	 * Moves to the next slide and shows its image. The position wraps to 0 at inappcount; for
	 * example, with 3 images it goes 1, 2, 0, 1. The file is read from LS-Hotel on external
	 * storage when that is mounted, otherwise from the app's files directory. If the file does not
	 * exist, the button keeps the previous image while the position still advances.
	 */
	@SuppressWarnings("deprecation")
	private void AnimateSlideshowInapp() {

		ImageView bgImageView = (ImageView) view.findViewById(R.id.inappadv_btn);

			imagePositionCount++;
	        if(imagePositionCount >= inappcount){
	        	imagePositionCount=0;
	        }

	       // Checked on every tick, so the source can switch between external and internal storage
	       // between slides.
	       isSDPresent	= android.os.Environment.getExternalStorageState()
	   			.equals(android.os.Environment.MEDIA_MOUNTED);

	   		if (isSDPresent)
	   		{
	   			 File SDCardRoot = Environment.getExternalStorageDirectory();
	   			 File bgFile = new File(SDCardRoot, "LS-Hotel/"+inappImages[imagePositionCount]);
	   			 String pathToFile = bgFile.toString();

	   			 if (bgFile.exists()) {
	   					higBitmap = BitmapFactory.decodeFile(pathToFile);
	   				    // Clears any drawable resource before the decoded bitmap is set.
	   				    bgImageView.setImageResource(0);
	   				 	bgImageView.setAdjustViewBounds(true);
	 	        	    bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	 	        	    bgImageView.setImageBitmap(higBitmap);
	   			      }
	   		  }
	   		else
	   		   {
	   			// Internal storage keeps the files flat in the files directory, with no LS-Hotel
	   			// subfolder.
	   			File bgFile = new File(getActivity().getFilesDir()+File.separator + inappImages[imagePositionCount]);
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

	//Check Connectivity
	private boolean isNetworkAvailable() {
		    // Used both on creation and on each advertisement click.
		    ConnectivityManager connectivityManager
		          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // An active network counts only once it is connected.
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}

	 /**
	  * Stops the shared HotelService.msgTimer, which was set up elsewhere. inappTimer is created
	  * only when inappcount > 0, and the same test guards it here. purge drops cancelled tasks,
	  * and cancel stops the thread.
	  */
	 @Override
	public void onDestroyView() {
	   //Stop Timer Msg
	     HotelService.msgTimer.purge();
	     HotelService.msgTimer.cancel();

		//(END) Inapp Timertask
		    if(inappcount > 0){
		             inappTimer.purge();
		             inappTimer.cancel();
		    }

		    super.onDestroyView();
	 }

	  /**
	   * Repeats the teardown from onDestroyView. Calling Timer.cancel again on an already
	   * cancelled timer has no effect.
	   */
	  @Override
	     public void onDestroy() {
	       //Stop Timer Msg
	         HotelService.msgTimer.purge();
	         HotelService.msgTimer.cancel();

		   //(END) Inapp Timertask
		     if(inappcount > 0){
		             inappTimer.purge();
		             inappTimer.cancel();
		     }

		        super.onDestroy();
	   }

}
