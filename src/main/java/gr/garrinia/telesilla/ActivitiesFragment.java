/*
 * Builds an activity detail screen from static fields held in HotelService, filling a title,
 * description, image, and phone and email buttons, and hiding any whose value is the
 * "take3dsenglish" marker. The footer shows either an AdMob banner, when enabled, or an in-app
 * advert slideshow whose Timer posts through a main-thread Handler every six seconds. Tapping the
 * slideshow records a click with a form POST on a background thread, then opens the advert link.
 * imagePositionCount is shared by the slideshow and the click handler, so the link taken is the
 * one at the index last advanced to. The timers are cancelled in onDestroyView and again in
 * onDestroy.
 */
package gr.garrinia.telesilla;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivitiesFragment extends Fragment {
    public static final String TAG = ActivitiesFragment.class.getSimpleName();

    /**
     * Has scheme "settings" and authority "activities" with no path.
     */
    public static final Uri ACTIVITIES_URI = new Uri.Builder().scheme("settings").authority(
			"activities").build();  
    
    
    /**
     * Created only in the slideshow branch, so it stays null when AdMob is on or there are no
     * in-app images; the destroy methods check for that.
     */
    Timer inappTimer;
    
    /**
     * Index into inappImages and HotelService.inappLink; advanced and wrapped by
     * AnimateSlideshowInapp and read by the advert click handler.
     */
    int imagePositionCount;
    /**
     * Static, so every instance of this fragment shares it; it is reassigned from
     * HotelService.inappImgHolder in each onCreateView.
     */
    static String[] inappImages = null;
    int inappcount;
    
    String appdomain;
    String hotelClicks;
    /**
     * One client for all advert clicks; the background threads lock on it so two quick taps never
     * run requests on it at once.
     */
    final DefaultHttpClient hc = new DefaultHttpClient();
    
    /**
     * Written from the click thread, not the UI thread.
     */
    HttpResponse response;
    View view;
    Bitmap activBitmap;
    /**
     * Recomputed on every image load, so a card mounted or removed while the screen is open is
     * picked up by the next slideshow tick.
     */
    Boolean isSDPresent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		view = inflater.
				inflate(R.layout.activities_fragment, container, false);

        appdomain = getResources().getString(R.string.appdomain);

        hotelClicks = appdomain + "hotelClick.php";

        // The message flag is cleared and refreshMsg called before getActivities; getActivities
        // runs before any act_ field is read below.
        HotelService.messagesUi = false;
        HotelService.refreshMsg();

        imagePositionCount = 0;
        inappcount = 0;

		HotelService.getActivities();
		
		TextView txt =(TextView)view.findViewById(R.id.txt_title);
        txt.setText(HotelService.act_name2);
        
        setActivityImg();
        
        // "take3dsenglish" marks a field that has no value
        String descTxt = HotelService.act_hoteldescription;
		TextView activdesc = (TextView) view.findViewById(R.id.txt_activ_description);
		if(descTxt.equals("take3dsenglish")) {
			activdesc.setVisibility(View.GONE);
		}else{
			activdesc.setText(descTxt);
		}
		
		final String phoneTxt = HotelService.act_phone;
		Button phoneBtn = (Button) view.findViewById(R.id.phoneAct);
		if(phoneTxt.equals("take3dsenglish")) {
			phoneBtn.setVisibility(View.GONE);
		}else{
			phoneBtn.setText(phoneTxt);
			phoneBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// A "+" is prefixed to the stored number, so "302101234567" becomes
					// tel:+302101234567; ACTION_CALL places the call directly instead of opening
					// the dialer.
					callIntent.setData(Uri.parse("tel:+" +phoneTxt));
					startActivity(callIntent);
				}
			});
		}
		
		final String emailTxt = HotelService.act_email;
		Button emailbtn = (Button) view.findViewById(R.id.emailAct);
		if(emailTxt.equals("take3dsenglish")) {
			emailbtn.setVisibility(View.GONE);
		}else{
			emailbtn.setText(emailTxt);
			emailbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sending mail is refused with a toast when no network is connected.
					if(isNetworkAvailable()){
					String[] emailarr = {emailTxt};

                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, emailarr);
                    email.putExtra(Intent.EXTRA_SUBJECT, "Android Application Mail");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    email.setType("message/rfc822");
                    try {
                        // The chooser lets the user pick a mail app; if none can take the intent,
                        // the ActivityNotFoundException is caught and shown as a toast.
                        startActivity(Intent.createChooser(email,
                                "Choose an Email client :"));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
                    }
				}else{
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
					toast.show();
				}		
				}
			});
		}
		
		// With both contact buttons hidden, the whole row holding them is hidden too.
		if(emailTxt.equals("take3dsenglish") && phoneTxt.equals("take3dsenglish")) {
			LinearLayout linearBtns = (LinearLayout) view.findViewById(R.id.linearBtns);
			linearBtns.setVisibility(View.GONE);
        }
		
		inappImages = HotelService.inappImgHolder;

        final Handler mHandler = new Handler();
        // A zero delay makes the first tick run at once, so with three images the view moves from
        // index 0 to 1 immediately and then every 6000 ms.
        int delay = 0; int period = 6000;

        inappcount = inappImages.length;

        
        RelativeLayout admob_layout  =(RelativeLayout) view.findViewById(R.id.admob_layout); 
        RelativeLayout inapp_layout  =(RelativeLayout) view.findViewById(R.id.inappadv_layout); 
		
		// AdMob takes precedence: when enabled, the in-app slideshow is never set up, even if
		// images exist.
		if(HotelService.app_enableAdMob!= null && HotelService.app_enableAdMob.equals("yes")){
			admob_layout.setVisibility(View.VISIBLE);
	    	String adMobId = HotelService.app_adMobPublisherId;
	    	AdView adView = new AdView(getActivity());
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

					// TimerTask runs on the Timer's own thread, so it only posts to mHandler,
					// which was created on the UI thread in onCreateView and runs the view update
					// there.
					inappTimer.scheduleAtFixedRate(new TimerTask()
			        { 
			                public void run() 
			                { 
			                    mHandler.post(mUpdateResultsInApp);
			                } 
			        }, delay, period);


					
					ImageButton inAppBtn = (ImageButton)view.findViewById(R.id.inappadv_btn);
					inAppBtn.setOnClickListener(new View.OnClickListener() {								
						@Override
						public void onClick(View v) {			
							if(isNetworkAvailable()){	
							final HttpPost postHttp = new HttpPost(hotelClicks);
							// The link is read at tap time, so it follows whatever index the
							// slideshow last advanced to.
							final String link = HotelService.inappLink[imagePositionCount];
							final Activity activity = getActivity();
					        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					    	
					    	nameValuePairs.add(new BasicNameValuePair("application_id","1"));
					    	nameValuePairs.add(new BasicNameValuePair("adv_id",link));
					    	nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));	
					    	
					    	try {
								postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							} catch (UnsupportedEncodingException e1) {
								
								e1.printStackTrace();
							}
							
							// The POST runs off the UI thread; the browser opens after it returns,
							// even when it failed, since its exceptions are caught and printed.
							// The activity was captured earlier because getActivity is not called
							// from this thread.
							Thread  t = new Thread(new Runnable() {
								@Override
								public void run() {
									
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
										
										// An empty link only records the click and opens nothing.
										if(!link.equals("")){
											Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
										    activity.startActivity(browserIntent);
										}
								}
							});
							t.start();
							
						}else{
							Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
							toast.show();
						}			
						}
					});					
			}else{
				
				// With neither an ad nor a slideshow, the scroll view's margins are set to zero.
				ScrollView scrollView = (ScrollView)view.findViewById(R.id.scrollactiv);
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				scrollView.setLayoutParams(params);				
			}
		}

		ImageButton msgBtn = (ImageButton)view.findViewById(R.id.messagesBtn);
		msgBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opening messages also finishes the host activity, so back does not return here.
				Intent intnt = new Intent(getActivity(),
						MessagesActivity.class);
				getActivity().startActivity(intnt);
				getActivity().finish();
			}
		});
		
		// The unread badge is shown only for a positive count; otherwise it keeps its layout
		// visibility.
		int newmsg = HotelService.getMsgHolder();
        if(newmsg>0){
        	TextView msgtxt = (TextView)view.findViewById(R.id.num_msg_txt);
        	msgtxt.setVisibility(View.VISIBLE);
        	msgtxt.setText(String.valueOf(newmsg));
        }
        
        
		return view;
	}
	
/**
 * Loads the activity image named by HotelService.act_imagelink: from the LS-Hotel folder on
 * external storage when media is mounted, else from the app's files directory. When the file is
 * missing the fallback differs by branch: sliderfirst on external storage, noimage on a white
 * background internally. setImageResource(0) clears any drawable before the decoded bitmap is set.
 */
public void setActivityImg(){

        
        String img = HotelService.act_imagelink;

        final ImageView actImageView = (ImageView) view.findViewById(R.id.activgall); 
        
      //Check if is memory card or storage
        isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
	        File SDCardRoot = Environment.getExternalStorageDirectory();
	        File bgFile = new File(SDCardRoot, "LS-Hotel/" +img);
	    	String pathToFile = bgFile.toString();
	        if(bgFile.exists()){	            
	            activBitmap = BitmapFactory.decodeFile(pathToFile);

	            actImageView.setImageResource(0);
	            actImageView.setAdjustViewBounds(true);
	    		actImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		actImageView.setImageBitmap(activBitmap);
	            
	        }else{
	            actImageView.setImageResource(R.drawable.sliderfirst);	
	            actImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        }
    	}else{
			File bgFile = new File(getActivity().getFilesDir() + File.separator+img);
			String pathToFile = bgFile.toString();
	        if(bgFile.exists()){	            
	            activBitmap = BitmapFactory.decodeFile(pathToFile);

	            actImageView.setImageResource(0);
	            actImageView.setAdjustViewBounds(true);
	    		actImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		actImageView.setImageBitmap(activBitmap);
	            
	        }else{
	            actImageView.setImageResource(R.drawable.noimage);
	            actImageView.setBackgroundColor(Color.WHITE);
	        }
    	}
        
       
}


/**
 * Advances the slideshow one step, then shows that image. The index is incremented before
 * wrapping, so with three images it goes 0, 1, 2, 0, and with one image 0 becomes 1 and wraps
 * straight back to 0. When the file is missing, the old image stays but the index has still
 * advanced.
 */
private void AnimateSlideshowInapp()
{
	// Fetched as an ImageView, but it is the same view as the ImageButton that takes advert
	// clicks.
	ImageView inAppImageView = (ImageView) view.findViewById(R.id.inappadv_btn);
   
		imagePositionCount++;
        if(imagePositionCount == inappcount){
        	imagePositionCount = 0;
        }      

        //Check if is memory card or storage
        isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
	        File SDCardRoot = Environment.getExternalStorageDirectory();
	        File bgFile = new File(SDCardRoot, "LS-Hotel/" +inappImages[imagePositionCount]);
	    	String pathToFile = bgFile.toString();
	        if(bgFile.exists()){	            
	            activBitmap = BitmapFactory.decodeFile(pathToFile);

	            inAppImageView.setImageResource(0);
	            inAppImageView.setAdjustViewBounds(true);
	    		inAppImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		inAppImageView.setImageBitmap(activBitmap);
	            
	        }
    	}else{
			File bgFile = new File(getActivity().getFilesDir() + File.separator+inappImages[imagePositionCount]);
			String pathToFile = bgFile.toString();
	        if(bgFile.exists()){	            
	            activBitmap = BitmapFactory.decodeFile(pathToFile);

	            inAppImageView.setImageResource(0);
	            inAppImageView.setAdjustViewBounds(true);
	    		inAppImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		inAppImageView.setImageBitmap(activBitmap);
            
	        }
    	}     
        
        
    
    
}


	/**
	 * Reports true when the active network is connected.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when no network is active, which the null check
	    // reports as false.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	} 
	
	
	 @Override
		public void onDestroyView() {


	        // Timer.cancel may be called repeatedly with no effect after the first, so repeating
	        // this in onDestroy is harmless; purge drops cancelled tasks from the queue.
	        HotelService.msgTimer.purge();
	        HotelService.msgTimer.cancel();
	        

	        // inappTimer is null unless the slideshow branch ran, hence the check before
	        // cancelling.
	        if(inappcount>0 && inappTimer != null){	        	
	        	inappTimer.purge();
	        	inappTimer.cancel();
	        }
	        
	         super.onDestroyView();
	    }

	    @Override
		public void onDestroy() {
	        
	        HotelService.msgTimer.purge();
	        HotelService.msgTimer.cancel();
	        

	        // Repeats the onDestroyView cleanup for the case where onDestroy follows.
	        if(inappcount>0 && inappTimer != null){	        	
	        	inappTimer.purge();
	        	inappTimer.cancel();
	        }
	        
	        
	        super.onDestroy();
	    }
}
