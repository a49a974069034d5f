/*
 * Shows one offer passed in through Intent extras (title, description, extra-info link and its
 * flag), and can swap the description panel for a WebView that loads the link. Below it sits
 * either an AdMob banner or, when AdMob is off and HotelService.inappImgHolder has entries, a
 * self-advancing slideshow of in-app adverts. A Timer ticks every 6000 ms on its own thread and
 * posts to a main-thread Handler, and AnimateSlideshowInapp then loads the next image file.
 * Tapping the slideshow posts a click record to hotelClick.php on a worker thread and then opens
 * the advert link in a browser; onDestroy cancels the timer.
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
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

@SuppressWarnings({ "unused", "deprecation" })
public class OffersActivity extends Activity {
	
	String appdomain;
    String hotelClicks;
	public static Timer inappTimer;
	// One HTTP client per activity, shared by all click threads; every request in this class holds
	// its monitor, so requests never overlap.
	final DefaultHttpClient hc= new DefaultHttpClient();
	HttpResponse response;
	Bitmap imageBitmap;
	Boolean isSDPresent;
	static String inappImages[] = null;
	static int inappcount;
	WebView webview;
	// Static, so the slideshow index persists across instances of this activity; it is both the
	// index of the image on screen and the index of the link posted when the advert is tapped.
	static int imagePositionCount;
	
	
		
	 @SuppressLint("SetJavaScriptEnabled") @Override
	 protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.offers_activity);
    	
    	appdomain = getResources().getString(R.string.appdomain);
        // Endpoint that records advert clicks, built from the appdomain string resource.
        hotelClicks = appdomain + "hotelClick.php";
        
        Intent i = getIntent();
        final String hoteldescription= i.getStringExtra("hoteldescription");
        final String extrainfolink= i.getStringExtra("extrainfolink");
        String enableextrainfo= i.getStringExtra("enableextrainfo");
        String title= i.getStringExtra("title");
    
    	
        TextView headerTxt = (TextView)findViewById(R.id.txt_title);
  		headerTxt.setText(title);
  		
  		
        TextView descTxt = (TextView)findViewById(R.id.descrTxt);
  		descTxt.setText(hoteldescription);
  		descTxt.setMovementMethod(new ScrollingMovementMethod());
        
  		webview = (WebView)findViewById(R.id.offerWebview);
		 
		 WebSettings webSettings = webview.getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 webSettings.setDomStorageEnabled(true);
		 
		 final ImageButton bookReadBtn = (ImageButton)findViewById(R.id.bookReadBtn);
		 
		 final RelativeLayout mainRel = (RelativeLayout)findViewById(R.id.mainRel);
		 final LinearLayout mainLnr = (LinearLayout)findViewById(R.id.mainLnr);
		 
		 // The exact value take3dsenglish hides the book/read button; otherwise enableextrainfo
		 // equal to yes picks the read-more image and anything else picks the book-now image.
		 if(extrainfolink.equals("take3dsenglish")){
			 bookReadBtn.setVisibility(View.INVISIBLE);
		 }else{
			 bookReadBtn.setVisibility(View.VISIBLE);
			 if(enableextrainfo.equals("yes")){
				 bookReadBtn.setImageResource(R.drawable.read_more);
			 }else{
				 bookReadBtn.setImageResource(R.drawable.book_now);
			 }
		 }
		
		 bookReadBtn.setOnClickListener(new View.OnClickListener(){
	        	@SuppressLint("SetJavaScriptEnabled")
				public void onClick(View v){
	        		
	        		// Showing mainRel and hiding mainLnr swaps the description panel for the panel
	        		// holding the WebView before the extra-info link is loaded.
	        		mainRel.setVisibility(View.VISIBLE);
	        		mainLnr.setVisibility(View.INVISIBLE);
	        		webview.loadUrl(extrainfolink);
	        		
	        		webview.setWebViewClient(new InnerWebViewClient());
	        		
	        	}
	        });
		 
        // Created on the main thread during onCreate, so runnables posted from the Timer thread
        // run on the UI thread, where ImageView changes are allowed.
        final Handler mHandler = new Handler();
        //This is main slideshow
        int delay = 0;
		int period = 6000; 
		inappImages = HotelService.inappImgHolder;
		inappcount = inappImages.length;
		RelativeLayout admob_layout = (RelativeLayout)findViewById(R.id.admob_layout);
		RelativeLayout inapp_layout = (RelativeLayout)findViewById(R.id.inappadv_layout);
        
		// AdMob takes precedence: when app_enableAdMob is yes, the banner is built in code with
		// the publisher id as its unit id, and the in-app slideshow is never started.
		if(HotelService.app_enableAdMob!=null && HotelService.app_enableAdMob.equals("yes")){
			admob_layout.setVisibility(View.VISIBLE);
			String adMobId = HotelService.app_adMobPublisherId;
			AdView adView = new AdView(this);
		    adView.setAdUnitId(adMobId);
		    adView.setAdSize(AdSize.BANNER);
		    admob_layout.addView(adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}else{
			if(inappcount>0){
				inapp_layout.setVisibility(View.VISIBLE);
				inappTimer = new Timer();
				final Runnable mUpdateResultsInApp = new Runnable() {  
		            public void run() {  
		            	AnimateSlideshowInapp();  
		            }  
		        };  
		        
		        // Delay 0 makes the first tick immediate. Because AnimateSlideshowInapp advances
		        // before drawing, with three images and the index at 0 the screen shows images 1,
		        // 2, 0, 1 in turn, six seconds apart.
		        inappTimer.scheduleAtFixedRate(new TimerTask() {
		            public void run() {
		                mHandler.post(mUpdateResultsInApp);
		            }
		        }, delay, period);  
		        
		        final ImageButton inAppBtn = (ImageButton)findViewById(R.id.inappadv_btn);
		        inAppBtn.setOnClickListener(new View.OnClickListener(){
		        	public void onClick(View v){
		        		if(isNetworkAvailable()){
		        		final HttpPost postHttp = new HttpPost(hotelClicks);
		        		// Read at the moment of the tap, so the posted adv_id and the browser
		        		// target match the image the slideshow is currently showing.
		        		final String link = HotelService.inappLink[imagePositionCount];
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						 nameValuePairs.add(new BasicNameValuePair("application_id","1"));
						 nameValuePairs.add(new BasicNameValuePair("adv_id",link));
						 nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
						 
						 try {
							postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						
						 // Network I/O runs off the main thread, and consuming the entity releases
						 // the connection so the shared client can be reused. Failures are only
						 // printed, and the browser is still opened afterwards whenever the link
						 // is not empty.
						 Thread thread = new Thread(new Runnable(){
							public void run(){
								
								try {
									synchronized (hc) {
										response = hc.execute(postHttp);
										EntityUtils.consume(response.getEntity());
									}
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if(!link.equals("")){
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						        	startActivity(browserIntent);
								}
							}
						 });
						 thread.start();
		        		}else{
		        			Toast toast = Toast.makeText(getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
		    				toast.show();
		        		}
		        	}
		        });
			}else{
				// Neither ad area is shown in this branch, so the list's margins are cleared to
				// zero.
				ListView listView = (ListView)findViewById(R.id.listView);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				listView.setLayoutParams(params);
			}
		}
		
		
		ImageButton menuBtn = (ImageButton)findViewById(R.id.leftmenu);
		menuBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Finishing returns to whatever screen started this activity.
        		finish();
        	}
        });
		
		ImageButton msgBtn = (ImageButton)findViewById(R.id.messagesBtn);
		msgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	Intent intnt = new Intent(OffersActivity.this, MessagesActivity.class);
               	startActivity(intnt);
               	finish();
            }
        });
        
        // The badge shows the pending message count only when it is above zero; otherwise
        // num_msg_txt keeps the visibility set in the layout.
        int newmsg = HotelService.getMsgHolder();
        
        if(newmsg>0){
        	TextView msgtxt = (TextView)findViewById(R.id.num_msg_txt);
        	msgtxt.setVisibility(View.VISIBLE);
        	msgtxt.setText(String.valueOf(newmsg));
        }
  		
	}
	 
	 // slideshow for the top
	 private void AnimateSlideshowInapp() {

			ImageView bgImageView = (ImageView) findViewById(R.id.inappadv_btn);
			// Advances before drawing and wraps at inappcount, keeping the index in
			// 0..inappcount-1 for both the image path and the click link.
			imagePositionCount++;
				if (imagePositionCount >= inappcount) {
				imagePositionCount = 0;
				}
				
		        // With external storage mounted, images are read from the LS-Hotel folder on it;
		        // otherwise they come from the app's files directory. A missing file leaves the
		        // previous image in place while the index still moves on.
		        isSDPresent = android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED);

				if (isSDPresent) {
					File SDCardRoot = Environment
							.getExternalStorageDirectory();
	
					File bgFile = new File(SDCardRoot, "LS-Hotel/" + inappImages[imagePositionCount]);
										
					String pathToFile = bgFile.toString();
					if (bgFile.exists()) {
										
						imageBitmap = BitmapFactory.decodeFile(pathToFile);
						// Clearing the resource first drops any drawable set from a resource id,
						// before the decoded bitmap is applied with center-crop scaling.
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(imageBitmap);
						
					}

				} else {
					File bgFile = new File(getFilesDir() + File.separator + inappImages[imagePositionCount]);
					String pathToFile = bgFile.toString();
					if (bgFile.exists()) {
						
						imageBitmap = BitmapFactory.decodeFile(pathToFile);
												
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(imageBitmap);
						
					}
				}
		}
	 
	 //Check for Internet connection
	  private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // Reports a connection only when there is an active network and it says it is
		    // connected; a null NetworkInfo means no active network.
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
	  
	
	 @Override
     public void onDestroy() {
		 // The timer exists only when the slideshow was started. purge drops cancelled tasks and
		 // cancel stops further ticks, so nothing more is scheduled once the activity is
		 // destroyed.
		 if(inappcount>0 && inappTimer!=null){
			 inappTimer.purge();
			 inappTimer.cancel();
		 }
         super.onDestroy();
     }
}
