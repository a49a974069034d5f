/*
 * Shows a booking page in a WebView with a bottom promotion area chosen once when the view is
 * created. When HotelService supplies in-app images, a Timer posts to a main-thread Handler every
 * 6 seconds to rotate them on an image button. Clicking that button logs the click with an HTTP
 * POST on a worker thread, then opens the linked URL. With no images, a Google Mobile Ads banner
 * or nothing is shown instead. The static index imagePositionCount links the slideshow to the
 * click handler, so a click reads the link at the index last advanced. onDestroyView and onDestroy
 * both cancel the timers.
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

public class BookingFragment extends Fragment{
    public static final String TAG = BookingFragment.class.getSimpleName();
    public static final Uri BOOKING_URI =
            new Uri.Builder().scheme("settings").authority("booking").build();
    /**
     * One HTTP client is shared by every click thread of this fragment, and the synchronized block
     * around execute sends requests on it one at a time.
     */
    final DefaultHttpClient hc=new DefaultHttpClient();

    HttpResponse response;
    String hotelClicks,appdomain;
    public static Timer inappTimer;
    /**
     * These fields are static, so the timer, slide index and image list are shared by all
     * instances. A new onCreateView replaces the timer, array and count but keeps
     * imagePositionCount.
     */
    static int linkHolder,imagePositionCount;
    WebView webview;
    static String[] inappImages;
    static int inappcount;
    Bitmap higBitmap;
    Boolean isSDPresent;
    View view;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    view = inflater.inflate(R.layout.booking_fragment, container, false);

        // The WebView is built in code and later added to webview_lnr with a bottom margin that
        // depends on which promotion area is shown.
        webview = new WebView(getActivity());
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        appdomain = getResources().getString(R.string.appdomain);
        hotelClicks = appdomain+"hotelClick.php";

        // The toast is only a warning; setup continues and the page load is still attempted.
        if (isNetworkAvailable() == false){

		  	Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
            toast.show();

		} 

        final Handler mHandler = new Handler();

        final int delay = 0;
        final int period = 6000;
        HotelService.messagesUi = false;
        HotelService.refreshMsg();
        // The slide list and count are fixed here from whatever HotelService holds at this moment,
        // and stay that way until the view is created again.
        inappImages = HotelService.inappImgHolder;

        inappcount = inappImages.length;
        final Runnable mUpdateResultsInApp = new Runnable() {
            public void run() {
                AnimateSlideshowInapp();
	    
            }
        };
          
        if (inappcount>0) {

            LinearLayout web_lnr = (LinearLayout) view.findViewById(R.id.webview_lnr);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The bottom margin is set only for the "mobile" layout tag and is about 50 times the
            // density scale. For example, DENSITY_LOW gives 0.75 × 50 = 37.5, stored as 37 px. A
            // density matching none of these buckets keeps a margin of 0.
            if (view.findViewById(R.id.accomFrag).getTag().equals("mobile")) {
                if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
                    params.setMargins(0, 0, 0, 37);
                } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                    params.setMargins(0, 0, 0, 50);
                } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                    params.setMargins(0, 0, 0, 75);
                } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                    params.setMargins(0, 0, 0, 100);
                } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                    params.setMargins(0, 0, 0, 150);
                } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
                    params.setMargins(0, 0, 0, 200);
                }
            }else if (view.findViewById(R.id.accomFrag).getTag().equals("tab7")||view.findViewById(R.id.accomFrag).getTag().equals("tab10")) {
                params.setMargins(0, 0, 0, 50);
            }
            web_lnr.addView(webview, params);
            RelativeLayout rlt=(RelativeLayout)view.findViewById(R.id.admob_layout);
            // The ad banner area is hidden because the in-app slideshow takes its place.
            rlt.setVisibility(View.GONE);

        	// With delay 0 the first advance runs at once, so the index moves off its stored value
        	// immediately. TimerTask runs on the timer's own thread, so it posts to mHandler,
        	// created on the main thread, before touching views.
        	inappTimer = new Timer();
        	inappTimer.scheduleAtFixedRate(new TimerTask() {
			  @Override
			  public void run() {       
                	mHandler.post(mUpdateResultsInApp);
			  }
			}, delay, period);
        }else if(inappcount==0 ){
            RelativeLayout rlt_ad=(RelativeLayout)view.findViewById(R.id.admob_layout);
            RelativeLayout rlt=(RelativeLayout)view.findViewById(R.id.inappadv_layout);

            // The banner is shown only when the flag is exactly "yes". Null or any other value
            // goes to the else branch, which hides both areas and gives the WebView no margin.
            if (HotelService.app_enableAdMob != null && HotelService.app_enableAdMob.equals("yes")) {
                LinearLayout web_lnr = (LinearLayout) view.findViewById(R.id.webview_lnr);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                // A flat 50 px is used regardless of density, to keep the page above the banner.
                params.setMargins(0, 0, 0, 50);
                web_lnr.addView(webview, params);

                String adMobId=HotelService.app_adMobPublisherId;
                rlt.setVisibility(View.GONE);
                AdView adView = new AdView(getActivity());
                adView.setAdUnitId(adMobId);
                adView.setAdSize(AdSize.BANNER);
                rlt_ad.addView(adView);

                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad.
                adView.loadAd(adRequest);
            }else{
                LinearLayout web_lnr = (LinearLayout) view.findViewById(R.id.webview_lnr);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                params.setMargins(0, 0, 0, 0);
                web_lnr.addView(webview, params);
                rlt_ad.setVisibility(View.GONE);
                rlt.setVisibility(View.GONE);
            }
        }

        final ImageButton inAppBtn = (ImageButton) view.findViewById(R.id.inappadv_btn);
        inAppBtn.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {

               if (isNetworkAvailable() == true){
           
			        final HttpPost postHttp = new HttpPost(hotelClicks);
			        // The shared index is read at click time. The same string is sent as adv_id
			        // and later opened as a URL.
			        final String link = HotelService.inappLink[imagePositionCount];
			        // The activity is captured now, so the worker thread uses this reference
			        // rather than calling getActivity later.
			        final Activity activity = getActivity();
		            List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		            nameValuePairs.add(new BasicNameValuePair("application_id","1"));
		            nameValuePairs.add(new BasicNameValuePair("adv_id",link));
					nameValuePairs.add(new BasicNameValuePair("give_permission",getResources().getString(R.string.give_permission)));
		     
		            // If encoding fails, the trace is only printed and the request is sent without
		            // a form body.
		            try {
		                postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            } catch (UnsupportedEncodingException e1) {
		                e1.printStackTrace();
		            }   
		     
		            // The request runs off the main thread because network calls are not allowed
		            // there.
		            new Thread(new Runnable(){
		                public void run() {
		                    try {
		                        synchronized (hc) {
		                        	response = hc.execute(postHttp);
		                        	// Consuming the entity releases the connection so the shared
		                        	// client can serve the next click.
		                        	EntityUtils.consume(response.getEntity());
		                        }
		                    } catch (ClientProtocolException e) {
		                        e.printStackTrace();
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    } 
		                    // The browser is opened after the request whether or not it succeeded,
		                    // because failures are caught above. An empty link opens nothing.
		                    if (link.equals("")) {    
						
		                    }else{
						
							    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							    activity.startActivity(browserIntent);
		                    }
		                }

		            }).start();

				} else {

				  	Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
		            toast.show();

				} 
          
            }
        });

		TextView txt = (TextView) view. findViewById(R.id.txt_title);
		txt.setText(SideMenuFragmentActivity.bookingtext);
    	// The URL and title come from static fields of SideMenuFragmentActivity. The WebViewClient
    	// is attached right after loadUrl starts the load.
    	webview.loadUrl(SideMenuFragmentActivity.bookingurl);    
        webview.setWebViewClient(new InnerWebViewClient());

        ImageButton msgBtn=(ImageButton)view.findViewById(R.id.messagesBtn);
        msgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
				Intent intnt=new Intent(getActivity(),MessagesActivity.class);
				getActivity().startActivity(intnt);
				// Finishing the host activity means Back from the messages screen does not return
				// here.
				getActivity().finish();
    	    } 
        });

        int newmsg=HotelService.getMsgHolder();
        // The badge is changed only for a positive count; otherwise it keeps its state from the
        // layout.
        if(newmsg>0){
        	TextView msgtxt=(TextView)view.findViewById(R.id.num_msg_txt);
	    	msgtxt.setVisibility(View.VISIBLE);
	    	msgtxt.setText(String.valueOf(newmsg));
	    } 
       
        return view;
    }

	/**
	 * Advances the shared index first, then loads that image, wrapping at inappcount. With 3
	 * images and a stored index of 0, successive calls show images 1, 2, 0 and so on. The file is
	 * looked up under LS-Hotel on external storage when it is mounted, otherwise in the app's
	 * files directory. A missing file leaves the previous image on screen while the index still
	 * moves on.
	 */
	private void AnimateSlideshowInapp() {   

	    final ImageView bgImageView = (ImageView) view.findViewById(R.id.inappadv_btn);

		imagePositionCount++;
	  	// Using >= also resets an index left past the end by an earlier instance that had more
	  	// images.
	  	if (imagePositionCount >= inappcount) {
	  		   imagePositionCount = 0;
		}

        isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isSDPresent == true) {
	     	File SDCardRoot = Environment.getExternalStorageDirectory();
         	File bgFile = new File(SDCardRoot,"LS-Hotel/"+inappImages[imagePositionCount]);

		  	String pathToFile = bgFile.toString();

		  	if (bgFile.exists()) {
		 		higBitmap=BitmapFactory.decodeFile(pathToFile);
		 		
				// The resource is cleared before the decoded bitmap is set, and the view is
				// cropped to fill its bounds.
				bgImageView.setImageResource(0);
                bgImageView.setAdjustViewBounds(true);                         
                bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);     
                bgImageView.setImageBitmap(higBitmap);
            }    
	    }else{

         	File bgFile = new File(getActivity().getFilesDir()+ File.separator + inappImages[imagePositionCount]);
		 
			String pathToFile = bgFile.toString();

         	if (bgFile.exists()) {
		 		higBitmap=BitmapFactory.decodeFile(pathToFile);
		 		
				bgImageView.setImageResource(0);
                bgImageView.setAdjustViewBounds(true);                         
                bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);     
                bgImageView.setImageBitmap(higBitmap);
            }
	    }
    }

    /**
     * Asks ConnectivityManager for the default active network, which is null when there is none.
     */
    private boolean isNetworkAvailable() {

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // An active network counts only once it is connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
 
	@Override
    public void onDestroyView(){
		// The message timer is cancelled whenever the view goes away, whether or not the slideshow
		// ran.
		HotelService.msgTimer.purge();
		HotelService.msgTimer.cancel();

        // inappTimer is created only when there were images, so the same count guards its
        // cancellation.
        if(inappcount>0){
			inappTimer.purge();
			inappTimer.cancel();
		}
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
		// This repeats the cleanup from onDestroyView. Cancelling an already cancelled Timer has
		// no further effect, so running both paths is harmless.
		HotelService.msgTimer.purge();
		HotelService.msgTimer.cancel();

        if(inappcount>0){
			inappTimer.purge();
			inappTimer.cancel();
		}
        super.onDestroy();
    }
}
