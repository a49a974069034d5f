/*
 * Builds the special-offers screen as a fragment, with the same AdMob-or-slideshow advert area and
 * new-message badge as OffersActivity. It then fills a list with offer titles from
 * HotelService.getOffersData(), and tapping a row starts OffersActivity with that offer's
 * description, extra-info link, flag and title as extras. On creation it switches HotelService to
 * the non-messages state and calls refreshMsg. onDestroyView and onDestroy both stop
 * HotelService.msgTimer and the slideshow timer. All views are found through the inflated view
 * field, so getData and AnimateSlideshowInapp depend on onCreateView having assigned it first.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.HashMap;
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

public class OffersFragment extends Fragment {
	
	public static final String TAG = OffersFragment.class.getSimpleName();
	public static final Uri OFFERS_URI = new Uri.Builder().scheme("settings").authority("offers").build();
	
	String appdomain;
    String hotelClicks;
	public static Timer inappTimer;
	/**
	 * One HTTP client per fragment, shared by all click threads; each request holds its monitor,
	 * so requests never overlap.
	 */
	final DefaultHttpClient hc= new DefaultHttpClient();
	HttpResponse response;
	Bitmap accomodgBitmap;
	Boolean isSDPresent;
	String[] offername;
	static String inappImages[] = null;
	static int inappcount;
	/**
	 * Static index of the slideshow image on screen, also used to pick the link posted when the
	 * advert is tapped.
	 */
	static int imagePositionCount;
	/**
	 * Inflated root, kept so later methods can find views after onCreateView returns.
	 */
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    view = inflater.inflate(R.layout.offers_fragment, container, false);
	    
	    appdomain = getResources().getString(R.string.appdomain);
        // Endpoint that records advert clicks, built from the appdomain string resource.
        hotelClicks = appdomain + "hotelClick.php";
	    
	    // messagesUi is cleared before refreshMsg, the opposite of MessagesActivity's refresh
	    // button, which sets it true before callMessages.
	    HotelService.messagesUi = false;
        HotelService.refreshMsg();
	    
	    HotelService.getMenuHeaderLang();
		TextView txt = (TextView)view.findViewById(R.id.txt_title);
		txt.setText(HotelService.men_specialoffers);
	    
	    // Created on the main thread, so runnables posted from the Timer thread run on the UI
	    // thread, where the ImageView may be changed.
	    final Handler mHandler = new Handler();
        //This is main slideshow
        int delay = 0;
		int period = 6000; 
		inappImages = HotelService.inappImgHolder;
		inappcount = inappImages.length;
		RelativeLayout admob_layout = (RelativeLayout)view.findViewById(R.id.admob_layout);
		RelativeLayout inapp_layout = (RelativeLayout)view.findViewById(R.id.inappadv_layout);
        
		// AdMob takes precedence: when app_enableAdMob is yes, the banner is created in code and
		// the in-app slideshow is never started.
		if(HotelService.app_enableAdMob!=null && HotelService.app_enableAdMob.equals("yes")){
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
		        
		        // The first tick is immediate and later ticks follow every 6000 ms. With three
		        // images and the index at 0, the slideshow shows 1, 2, 0, 1 in turn, because the
		        // index advances before each draw.
		        inappTimer.scheduleAtFixedRate(new TimerTask() {
		            public void run() {
		                mHandler.post(mUpdateResultsInApp);
		            }
		        }, delay, period);  
		        
		        final ImageButton inAppBtn = (ImageButton)view.findViewById(R.id.inappadv_btn);
		        inAppBtn.setOnClickListener(new View.OnClickListener(){
		        	public void onClick(View v){
		        		if(isNetworkAvailable()){
		        		final HttpPost postHttp = new HttpPost(hotelClicks);
		        		// Read at tap time, so the posted adv_id and the browser target belong to
		        		// the image currently on screen.
		        		final String link = HotelService.inappLink[imagePositionCount];
		        		// Captured on the main thread before the worker starts, because the worker
		        		// uses it later to open the browser.
		        		final Activity activity = getActivity();
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						 nameValuePairs.add(new BasicNameValuePair("application_id","1"));
						 nameValuePairs.add(new BasicNameValuePair("adv_id",link));
						 nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
						 
						 try {
							postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						
						 // The POST runs off the main thread, and consuming the entity frees the
						 // connection for the shared client. Errors are only printed, and the link
						 // still opens afterwards if it is not empty.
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
						        	activity.startActivity(browserIntent);
								}
							}
						 });
						 thread.start();
		        		}else{
		        			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
		    				toast.show();
		        		}
		        	}
		        });
			}else{
				// With no ad area shown, the list's margins are cleared to zero.
				ListView listView = (ListView)view.findViewById(R.id.listView);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				listView.setLayoutParams(params);
			}
		}
		
		ImageButton msgBtn = (ImageButton)view.findViewById(R.id.messagesBtn);
		msgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	Intent intnt = new Intent(getActivity(), MessagesActivity.class);
               	getActivity().startActivity(intnt);
               	// Finishes the hosting activity as well, so only MessagesActivity remains in
               	// front.
               	getActivity().finish();
            }
        });
        
        int newmsg = HotelService.getMsgHolder();
        
        // The badge appears only for a count above zero; otherwise num_msg_txt keeps its layout
        // visibility.
        if(newmsg>0){
        	TextView msgtxt = (TextView)view.findViewById(R.id.num_msg_txt);
        	msgtxt.setVisibility(View.VISIBLE);
        	msgtxt.setText(String.valueOf(newmsg));
        }
       
		// Runs last, after view is assigned, because getData finds the list through it.
		getData();    

	    return view; 
	}
	
	public void getData(){
    	
    	final ArrayList<OffersItem> dataItems = new ArrayList<OffersItem>();
    	final ArrayList<HashMap<String, String>> offersData = HotelService.getOffersData();
    	
    	// Offers titled take3dsenglish are removed from offersData itself rather than skipped, so
    	// row positions stay aligned with it. With titles A, take3dsenglish, B: i=1 removes that
    	// entry, and i-- makes the loop revisit index 1, now B. The rows A and B then map to
    	// offersData 0 and 1.
    	for(int i=0;i<offersData.size();i++){
    		if(!offersData.get(i).get("title").equals("take3dsenglish")){
    			dataItems.add(new OffersItem(offersData.get(i).get("title")));
    		} else {
    			offersData.remove(i--);
    		}
        }
              
        ListView listView = (ListView)view.findViewById(R.id.listView);
        OffersAdapter adapter = new OffersAdapter(getActivity(), R.layout.offers_row, dataItems);                  
        listView.setAdapter(adapter);
        
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                	// Extras are read from the filtered offersData by the clicked position, which
                	// matches the adapter rows built above.
                	Intent i = new Intent(getActivity().getApplicationContext(), OffersActivity.class);
                    i.putExtra("hoteldescription", offersData.get(position).get("hoteldescription"));
                    i.putExtra("extrainfolink", offersData.get(position).get("extrainfolink"));
                    i.putExtra("enableextrainfo", offersData.get(position).get("enableextrainfo"));
                    i.putExtra("title", offersData.get(position).get("title"));
                    startActivity(i);

                }
            }); 
		 
        
  }
	
	// slideshow for the top
	 private void AnimateSlideshowInapp() {

			ImageView bgImageView = (ImageView) view.findViewById(R.id.inappadv_btn);
			// Advances, then wraps at inappcount, so the index stays within 0..inappcount-1 for
			// both the image and the click link.
			imagePositionCount++;
				if (imagePositionCount >= inappcount) {
				imagePositionCount = 0;
				}
				
		        // Uses the LS-Hotel folder on external storage when it is mounted, and the
		        // activity's files directory otherwise. A missing file keeps the old image while
		        // the index still moves on.
		        isSDPresent = android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED);

				if (isSDPresent) {
					File SDCardRoot = Environment
							.getExternalStorageDirectory();
	
					File bgFile = new File(SDCardRoot, "LS-Hotel/" + inappImages[imagePositionCount]);
										
					String pathToFile = bgFile.toString();
					if (bgFile.exists()) {
										
						accomodgBitmap = BitmapFactory.decodeFile(pathToFile);
						// Clearing the resource first drops any drawable set by id before the
						// decoded bitmap is shown with center-crop scaling.
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(accomodgBitmap);
						
					}

				} else {
					File bgFile = new File(getActivity().getFilesDir() + File.separator + inappImages[imagePositionCount]);
					
					String pathToFile = bgFile.toString();
					if (bgFile.exists()) {
						
						accomodgBitmap = BitmapFactory.decodeFile(pathToFile);
												
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(accomodgBitmap);
						
					}
				}
		}
	 
	 //Check for Internet connection
	  private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // Reports a connection only for an active network that says it is connected; a null
		    // NetworkInfo means none.
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
	  
	  @Override
	  public void onDestroyView() {
		  // Stops the message timer and the slideshow timer when the view is torn down. onDestroy
		  // repeats both, and calling Timer.cancel a second time has no further effect.
		  HotelService.msgTimer.purge();
		  HotelService.msgTimer.cancel();
		  if(inappcount>0 && inappTimer!=null){
			  inappTimer.purge();
			  inappTimer.cancel();
		  }
		  super.onDestroyView();
	  }
	
	 @Override
    public void onDestroy() {
		 HotelService.msgTimer.purge();
		 HotelService.msgTimer.cancel();
		 // The slideshow timer exists only when images were present and AdMob was off, hence the
		 // guard.
		 if(inappcount>0 && inappTimer!=null){
			 inappTimer.purge();
			 inappTimer.cancel();
		 }
        super.onDestroy();
     }
}
