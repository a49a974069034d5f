/*
 * Builds the facility detail screen from values held in static HotelService fields. onCreateView
 * asks HotelService to refresh messages and load the facility, then fills in the title, image,
 * description, phone and email views, hiding any view whose value is the marker string
 * take3dsenglish. Below that it shows an AdMob banner, or, when banner ads are off and in-app
 * images exist, a slideshow driven by a Timer that posts AnimateSlideshowInapp to the main thread
 * every six seconds. imagePositionCount is shared between the slideshow and the ad button's click
 * handler, so a click reports and opens the link at the current slideshow position. onDestroyView
 * and onDestroy cancel the shared message timer and the slideshow timer.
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

public class FacilitiesFragment extends Fragment {

	public static final String TAG = FacilitiesFragment.class.getSimpleName();
	public static final Uri FACILITIES_URI = new Uri.Builder()
	.scheme("settings")
	.authority("facilities")
	.build();
	
	Bitmap activBitmap;
	View view;
	String hotelClicks,appdomain;
	static int linkHolder;
	/**
	 * imagePositionCount is the index into inappImages and HotelService.inappLink for the current
	 * slide. inappcount is the number of in-app images; it stays 0 until onCreateView reads the
	 * array, and it decides whether the slideshow timer is torn down.
	 */
	int imagePositionCount, inappcount;
	HttpResponse response;
	/**
	 * One HTTP client serves every click report; worker threads synchronize on it, so its requests
	 * run one at a time.
	 */
	final DefaultHttpClient hc = new DefaultHttpClient();
	Timer inappTimer;
	/**
	 * Static, and replaced from HotelService.inappImgHolder each time onCreateView runs.
	 */
	static String[] inappImages = null;
    Boolean isSDPresent;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.facilities_fragment, container, false);
		appdomain = getResources().getString(R.string.appdomain);
		hotelClicks = appdomain + "hotelClick.php";
		
		HotelService.messagesUi = false;
		HotelService.refreshMsg(); // get new  messages
		imagePositionCount = 0;
		inappcount = 0;  // default value for inapp ads
		
		// Called before any fac_ field is read below.
		HotelService.getFacilities();
		TextView txt = (TextView) view.findViewById(R.id.txt_title);
		txt.setText(HotelService.fac_name2);
		
		// setFacilityImg looks views up through the view field, so it must run after the inflate
		// above has assigned it.
		setFacilityImg();
		
		//get description
		final String descTxt = HotelService.fac_hoteldescription;
		TextView facildesc = (TextView) view.findViewById(R.id.txt_facil_description);
		 // The marker string stands for a missing value, and the view is hidden instead of showing
		 // it.
		 if(descTxt.equals("take3dsenglish")) {
			 facildesc.setVisibility(View.GONE);
		 }
		 else {
			 facildesc.setText(descTxt);
		 }
		 
		// get phone
		 final String phoneTxt = HotelService.fac_phone;
		 Button phoneBtn = (Button) view.findViewById(R.id.phoneFac);
		 if(phoneTxt.equals("take3dsenglish")) {
			 phoneBtn.setVisibility(View.GONE);
		 }
		 else {
			 phoneBtn.setText(phoneTxt);
			 phoneBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// The stored number is dialed with a leading plus, so a stored 302101234567
					// becomes tel:+302101234567. ACTION_CALL places the call directly instead of
					// opening the dialer.
					callIntent.setData(Uri.parse("tel:+"+phoneTxt));
					startActivity(callIntent);		
				}									
			});
		 }
	
		// get Email		 
		final String emailTxt = HotelService.fac_email;
		Button emailbtn = (Button) view.findViewById(R.id.emailFac);
		 if(emailTxt.equals("take3dsenglish")) {
			 emailbtn.setVisibility(View.GONE);
		 }
		 else {
			 emailbtn.setText(emailTxt);
			 emailbtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {		
						// Offline, only a toast is shown and no chooser opens.
						if(isNetworkAvailable()) {
						String[] emailarr = { emailTxt };
						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, emailarr);
						email.putExtra(Intent.EXTRA_SUBJECT, "Android Application Mail");
						email.putExtra(Intent.EXTRA_TEXT, "");
						// The message/rfc822 type limits the chooser to apps that handle email.
						email.setType("message/rfc822");
						try {
						    startActivity(Intent.createChooser(email, "Choose an Email client :"));
						}
						catch (ActivityNotFoundException ex) {
						    Toast.makeText(getActivity(),	"There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
						}
						
						else {
							Toast toast = Toast.makeText(getActivity().getApplicationContext(),"For this function the app requires internet access",Toast.LENGTH_SHORT);
							toast.show();
						}
					}
						
				});
			}		 
		 
		 // hide if there is no info phone or email 
		 if(emailTxt.equals("take3dsenglish") && phoneTxt.equals("take3dsenglish") ) {
			 LinearLayout linearBtns = (LinearLayout) view.findViewById(R.id.linearBtns);
			 linearBtns.setVisibility(View.GONE);
		 }
		 
		 /* Inapp ads - slideshow */
		 inappImages = HotelService.inappImgHolder;
		 final Handler  mHandler = new Handler();
		 int delay = 0; //milliseconds
		 int period = 6000; // 6 seconds
		 // This count is also the point where AnimateSlideshowInapp wraps the slide index back to
		 // 0.
		 inappcount = inappImages.length;  
		 
		 /* Admob  or inapp ads */
		 RelativeLayout admob_layout = (RelativeLayout) view.findViewById(R.id.admob_layout);
		 RelativeLayout inapp_layout = (RelativeLayout) view.findViewById(R.id.inappadv_layout);
		

		 // When AdMob is enabled, the in-app slideshow never starts. The slideshow runs only when
		 // AdMob is off or unset and at least one in-app image exists.
		 if(HotelService.app_enableAdMob != null && HotelService.app_enableAdMob.equals("yes")){
			 admob_layout.setVisibility(View.VISIBLE);
			 String AdMobId = HotelService.app_adMobPublisherId;
				//create the adview
			 AdView AdMobView = new AdView(getActivity());
				AdMobView.setAdUnitId(AdMobId);
				AdMobView.setAdSize(AdSize.BANNER);
				admob_layout.addView(AdMobView);
				// create an ad request
				AdRequest adRequest = new AdRequest.Builder().build();
				// start loading the ad
				AdMobView.loadAd(adRequest);
		 }
		 else {	
			 if(inappcount > 0){
				 // load and set inapp ad
				inapp_layout.setVisibility(View.VISIBLE);
				/** Inapp items slideshow **/
				inappTimer = new Timer();
				// Create runnable for posting
				final Runnable mUpdateResultsInApp = new Runnable() {
				    public void run() {                     
				    	AnimateSlideshowInapp();
				    }
				};
				// Define task
				inappTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
				    public void run() {
				        mHandler.post(mUpdateResultsInApp);
				    }           
				}, delay, period);
				ImageButton inAppBtn = (ImageButton) view.findViewById(R.id.inappadv_btn);
				inAppBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {	
						if(isNetworkAvailable()) {
							final HttpPost postHttp = new HttpPost(hotelClicks);
							// The link is read at click time from the current slide index, so it
							// follows whatever position the timer last moved to.
							final String link = HotelService.inappLink[imagePositionCount];
							// The activity is captured here on the main thread so the worker
							// thread does not need to call getActivity later.
							final Activity activity = getActivity();
							List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							// application_id is fixed at 1, and adv_id carries the link itself.
							nameValuePairs.add(new BasicNameValuePair("application_id", "1"));
							nameValuePairs.add(new BasicNameValuePair("adv_id", link));	
							nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
							try {
							    postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));		   									
							} catch (UnsupportedEncodingException e1) {
							    e1.printStackTrace();
							}
							
							// The report runs on its own thread because network I/O may not run on
							// the main thread. The browser opens after the request finishes or
							// fails, so a failed report still opens the link, while an empty link
							// is reported but never opened.
							new Thread(new Runnable() {
								
								public void run() {
									try {
										synchronized (hc) {
											response = hc.execute(postHttp);
											// Consuming the entity releases the connection, so the
											// shared client can be reused for the next click.
											EntityUtils.consume(response.getEntity());
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									if(!link.equals("")) {
										//if link not empty then go to link
										Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
										activity.startActivity(browserIntent);						
									}
								}									
							}).start();
							
						}
						else
						{
							// there is no internet , toast message	 to enable
							Toast toast = Toast.makeText(getActivity().getApplicationContext(),"For this function the app requires internet access",Toast.LENGTH_SHORT);
							toast.show();					
						}			
					}
				});
		 }
		 /* if there is no inapp ads or admob then set margin on scroll bottom = 0 */
			else 	{		 
			ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollfacil); 
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams(); 
			params.setMargins(0, 0, 0, 0); 
			// The params must be set back on the view for the zero margin to take effect.
			scrollView.setLayoutParams(params);
			}
	}
		 
		 
		// new message btn
		 ImageButton msgBtn = (ImageButton) view.findViewById(R.id.messagesBtn);
		 msgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intnt = new Intent(getActivity(), MessagesActivity.class);
					getActivity().startActivity(intnt);
					// The host activity is finished, so pressing back from messages does not
					// return to this screen.
					getActivity().finish();
				   }
				});
				int newmsg = HotelService.getMsgHolder();
				// The unread badge is shown only for a positive count; otherwise it keeps the
				// visibility set in the layout.
				if(newmsg > 0) {
					TextView msgtxt = (TextView) view.findViewById(R.id.num_msg_txt);
					msgtxt.setVisibility(View.VISIBLE);
					msgtxt.setText(String.valueOf(newmsg));		
				}
		 
		
		return view;
	}
	
	/**
	 * Loads the image named by HotelService.fac_imagelink. When external storage is mounted it
	 * looks in the LS-Hotel folder there; otherwise it looks in the app's internal files
	 * directory. A file that is found is decoded and center-cropped, and setImageResource(0)
	 * clears the earlier drawable first. A missing file falls back to sliderfirst on external
	 * storage, or to noimage on a white background internally.
	 */
	public void setFacilityImg() {
		
	   	String img = HotelService.fac_imagelink;  
        ImageView facImageView;
        facImageView = (ImageView)view.findViewById(R.id.facilgall); 
        
    	// check if external exist
        isSDPresent = android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED); 
        
        if(isSDPresent)
        { 
        	File SDCardRoot = Environment.getExternalStorageDirectory();
       
        	File bgFile = new File(SDCardRoot, "LS-Hotel/"+img);
	 		String pathToFile = bgFile.toString();
	 		if (bgFile.exists()) {
	 			activBitmap = BitmapFactory.decodeFile(pathToFile);	
	 			facImageView.setImageResource(0);
	 			facImageView.setAdjustViewBounds(true);
	 			facImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);					
	 			facImageView.setImageBitmap(activBitmap);	
	 		} 
	 		else {
	 			facImageView.setImageResource(R.drawable.sliderfirst);
	 			facImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	 		}
		 		
        }
        else
        {
 		
 		File bgFile = new File(getActivity().getFilesDir()+File.separator+img);
 		String pathToFile = bgFile.toString();
 	    if (bgFile.exists()) {
 	    activBitmap = BitmapFactory.decodeFile(pathToFile);	
 	    facImageView.setImageResource(0);
		facImageView.setAdjustViewBounds(true);
		facImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);					
		facImageView.setImageBitmap(activBitmap);	
 	   } else {
 	   facImageView.setImageResource(R.drawable.noimage);
 	   facImageView.setBackgroundColor(Color.WHITE);						
 	   }
        }		    
	}
	
	/**
	 * Advances the slide index, wrapping it at inappcount, then shows that image from the same two
	 * storage places as setFacilityImg. If the file is missing, the old picture stays on screen,
	 * but the index has still moved, and the click handler reads links by that index.
	 */
	private void AnimateSlideshowInapp() {
		
    ImageView inAppImageView;
    inAppImageView = (ImageView)view.findViewById(R.id.inappadv_btn);  
       	
       	imagePositionCount++;
       	// With inappcount 3 and the index at 2, the increment gives 3, which resets to 0. With a
       	// single image, the index always returns to 0.
       	if(imagePositionCount==inappcount)
       	{
       		imagePositionCount = 0;
       	}										
		// check if external exist
        isSDPresent = android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED); 
        
        if(isSDPresent)
        {   
        	 File SDCardRoot = Environment.getExternalStorageDirectory();			         
	 		 File bgFile = new File(SDCardRoot, "LS-Hotel/"+inappImages[imagePositionCount]);
	 		 String pathToFile = bgFile.toString();
	 		 if (bgFile.exists()) {
	 			activBitmap = BitmapFactory.decodeFile(pathToFile);
	 			inAppImageView.setImageResource(0);
	 			inAppImageView.setAdjustViewBounds(true);
	 			inAppImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	 			inAppImageView.setImageBitmap(activBitmap);
	 		 }
        }
        else
        {
        	File bgFile = new File(getActivity().getFilesDir()+File.separator+inappImages[imagePositionCount]);
	 		String pathToFile = bgFile.toString();
	 		if (bgFile.exists()) {
	 			activBitmap = BitmapFactory.decodeFile(pathToFile);
	 			inAppImageView.setImageResource(0);
	 			inAppImageView.setAdjustViewBounds(true);
	 			inAppImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	 			inAppImageView.setImageBitmap(activBitmap);
	 		}
        }	
	}

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns false both when there is no active network and when one exists but is not
	    // connected.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // This reports true when the active network is connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
   	public void onDestroyView() {
   		// The message timer is held in HotelService and is cancelled here along with the slideshow
   		// timer. The slideshow timer exists only if the in-app branch ran, hence the null check.
   		HotelService.msgTimer.purge();
   		HotelService.msgTimer.cancel();
   		if(inappcount > 0 && inappTimer != null){
   		inappTimer.purge();
   		inappTimer.cancel();
   		}
   	    super.onDestroyView();
	   }
	
	@Override
   	public void onDestroy() {
   		// Repeats the teardown from onDestroyView. Cancelling a Timer that is already cancelled
   		// has no further effect, so running both methods is harmless.
   		HotelService.msgTimer.purge();
   		HotelService.msgTimer.cancel();
   		if(inappcount > 0 && inappTimer != null){
   		inappTimer.purge();
   		inappTimer.cancel();
   		}
   	    super.onDestroy();
	   }
}
