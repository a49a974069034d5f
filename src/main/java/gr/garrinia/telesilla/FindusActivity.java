/*
 * Shows a hotel on a Google map beside the device's last known position, draws a driving route
 * between them, and shows in-app ad images or an AdMob banner below the map. onCreate reads the
 * hotel's details and the ad image names and links from static HotelService fields, adds markers,
 * and starts GetRouteTask, which fetches the route and draws it as a red polyline. A Timer posts
 * AnimateSlideshowInapp to a main-thread Handler every six seconds. That method advances the
 * shared index the ad button uses to pick the link it records and opens. onDestroy closes the
 * route dialog and stops the timer.
 */
package gr.garrinia.telesilla;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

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
import org.w3c.dom.Document;
import org.apache.http.util.EntityUtils;

public class FindusActivity extends FragmentActivity 
{
	
	GoogleMap						gMap;
    ImageButton                     mImgBtn;
	
    public LatLng 		            currentPosition;
    public LatLng 		            hotelPosition;
    LatLng                          toPosition; 
    LatLng                          fromPosition;
    
	LocationManager 	            locManager;
    Location                        location;
    
    List<Overlay>                   mapOverlays;
    GeoPoint                        point1;
    GeoPoint                        point2;
		
	String                          appdomain;
	String                          hotelClicks;
	
	static int                      linkHolder;
	static String[]                 inappImages;
	/**
	 * Number of in-app ad images, reset from HotelService in each onCreate; zero selects the AdMob
	 * or no-ad layout and means onDestroy has no timer to cancel.
	 */
	static int                      inappcount;
	/**
	 * Index into both inappImages and HotelService.inappLink; the slideshow advances it and the ad
	 * button reads it. Being static, it outlives one instance, so a later visit in the same
	 * process resumes at the index the last one reached.
	 */
	static int                      imagePositionCount;
	Bitmap                          inAppBitmap;
	Boolean                         isSDPresent;
	/**
	 * Created only when there are in-app images; it ticks on its own thread and hands each tick to
	 * the main thread through a Handler.
	 */
	public static Timer             inappTimer;
	
	HttpResponse                    response;
	/**
	 * One client shared by every ad-click thread. Those threads lock on it, so one request and the
	 * consuming of its body finish before the next starts, and response is written under the same
	 * lock.
	 */
	final DefaultHttpClient         hc = new DefaultHttpClient();
	
	Drawable                        drawable;
    MarkerOptions                   markerOptions;
    
    GMapV2GetRouteDirection         v2GetRouteDirection;
    Document                        document;
    /**
     * Set in GetRouteTask.onPreExecute, which runs when execute is called in onCreate, so it is in
     * place before onDestroy dismisses it.
     */
    ProgressDialog                  Dialog;


    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findus_activity);
		
		appdomain = getResources().getString(R.string.appdomain);
		// Plain concatenation: no separator is inserted between the domain string and the script
		// name.
		hotelClicks = appdomain + "hotelClick.php";
		
		mImgBtn = (ImageButton) findViewById(R.id.leftmenu);
		mImgBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				
				Intent intent = new Intent(FindusActivity.this,
						SideMenuFragmentActivity.class);
				startActivity(intent);
				// Finishing here means coming back from the menu builds this screen afresh rather
				// than resuming it.
				finish();
				
			}
		});
		
		v2GetRouteDirection = new GMapV2GetRouteDirection();
		SupportMapFragment supportMapFragment = ( (SupportMapFragment) getSupportFragmentManager()
			    .findFragmentById(R.id.map));
		gMap = supportMapFragment.getMap();
		
		gMap.setMyLocationEnabled(true);
		gMap.getUiSettings().setZoomControlsEnabled(true);
		gMap.getUiSettings().setCompassEnabled(true);
		gMap.getUiSettings().setMyLocationButtonEnabled(true);
		gMap.getUiSettings().setAllGesturesEnabled(true);
		gMap.setTrafficEnabled(true);
		
		markerOptions = new MarkerOptions();
		
		String hotelname = HotelService.hi_name;
		String hoteladdress = HotelService.hi_address;
		String lng = HotelService.hi_longitude;
	    String ltd = HotelService.hi_latitude;
	    
	    
	    // parseDouble throws on a null or non-numeric value, so the hotel coordinates in
	    // HotelService must be filled before this screen opens.
	    Double latitude = Double.parseDouble(ltd);
	    Double longitude = Double.parseDouble(lng);


        // This local hides the hotelPosition field; the marker, the camera and toPosition all use
        // the local value.
        LatLng hotelPosition = new LatLng(latitude, longitude);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.homepoi);
        gMap.addMarker(new MarkerOptions().position(hotelPosition)
        		.title(hotelname).snippet(hoteladdress).icon(BitmapDescriptorFactory.fromBitmap(bmp)));
        
        
        
        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {

            @SuppressLint("SetJavaScriptEnabled")
			@Override
            public void onInfoWindowClick(Marker marker) 
            {

                String mPosLtd = String.valueOf(marker.getPosition().latitude);
                String mPosLng = String.valueOf(marker.getPosition().longitude);
        		
        		String mapPath = "http://maps.google.com/maps?daddr=(" + mPosLtd + "," + mPosLng + ")";
        		// Without a known own position the map picks the start point itself
        		if (currentPosition != null)
        		{
        			String curPosLtd = String.valueOf(currentPosition.latitude);
        			String curPosLng = String.valueOf(currentPosition.longitude);
        			mapPath += "&saddr=(" + curPosLtd + "," + curPosLng + ")";
        		}
				        		
				Intent i =  new  Intent(FindusActivity.this, WebViewMapFindusActivity.class);
				i.putExtra("mapPath", mapPath);
				startActivity(i);
				finish();

            }

        });

        
        
        
        
        gMap.setMyLocationEnabled(true);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // An empty Criteria with true lets any enabled provider be chosen.
        String provider = locationManager.getBestProvider(criteria, true);
        // Null when no provider is enabled or the provider has no cached fix; drawMarker then adds
        // nothing.
        location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        drawMarker(location);
        
        
        // The camera centres on the hotel, not the user; the animate call then eases to the same
        // zoom level 9 over 2000 ms.
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hotelPosition, 9.0f));
        gMap.animateCamera(CameraUpdateFactory.zoomTo(9.0f), 2000, null);
		
        // currentPosition is set only if drawMarker got a fix, so fromPosition may be null here;
        // the task then fetches nothing and no route is drawn.
        fromPosition = currentPosition;
        toPosition = hotelPosition;
        
        GetRouteTask getRoute = new GetRouteTask();
        getRoute.execute();
        
        
        /******************IN APP ADVERTISING *********************/
        
        inappImages = HotelService.inappImgHolder;
        int delay = 0;
        int period = 6000;
        // Created on the main thread, so runnables posted to it run there and may touch views.
        Handler mHandler = new Handler();
        inappcount = inappImages.length;
        
        Runnable mUpdateResultsInApp = new Runnable() 
        {
            public void run() 
            {
            	AnimateSlideshowInapp();
            }
        };

        
        
        // With images, the AdMob area is hidden and the slideshow starts at once (delay 0), then
        // changes every 6000 ms. The 50-pixel bottom padding keeps the map's controls above the ad
        // strip.
        if(inappcount > 0)
        {
        	gMap.setPadding(0, 0, 0, 50);
        	
            RelativeLayout rlt = (RelativeLayout) findViewById(R.id.admob_layout);
            rlt.setVisibility(View.GONE);
            
        	inappTimer = new Timer();
        	
        	inappTimer.scheduleAtFixedRate(new TimerTask() 
        	        {
        	            public void run() 
        	            {
        	                mHandler.post(mUpdateResultsInApp);
        	            }
        	        }, delay, period);
            
        }
        
        else if(inappcount == 0)
        {
            
        	RelativeLayout rlt_ad = (RelativeLayout) findViewById(R.id.admob_layout);
        	
            RelativeLayout rlt = (RelativeLayout) findViewById(R.id.inappadv_layout);
        	
        	// AdMob is shown only when the flag is exactly "yes"; a null flag falls to the no-ad
        	// branch.
        	if(HotelService.app_enableAdMob != null && HotelService.app_enableAdMob.equals("yes"))
        	{
        		gMap.setPadding(0, 0, 0, 50);
            	String adMobId = HotelService.app_adMobPublisherId;
            	
            	rlt.setVisibility(View.GONE);
            	
            	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                params.setMargins(0, 0, 0, 50);
            	
            	
            	// Create the adView.
            	AdView adView = new AdView(this);
                adView.setAdUnitId(adMobId);
                adView.setAdSize(AdSize.BANNER);
            	
            	//add ad to layout
            	rlt_ad.addView(adView, params);
            	
            	//Create a Ad Request through the builder.
            	AdRequest adRequest = new AdRequest.Builder().build();
            	
            	
            	//load add to the container.
            	adView.loadAd(adRequest);
        	}
        	
        	else
        	{
        		// No ad at all: both strips are hidden and the map keeps its full height without
        		// padding.
        		gMap.setPadding(0, 0, 0, 0);
        		
            	rlt_ad.setVisibility(View.GONE);
            	rlt.setVisibility(View.GONE);
        	}
        	

        }
        
        
      //ONCLICK LISTENER FOR THE IN APP AD: RECORDS THE CLICK AND OPENS ITS LINK
        ImageButton inAppBtn = (ImageButton) findViewById(R.id.inappadv_btn);
    	inAppBtn.setOnClickListener(new View.OnClickListener() 
    	{
			
			public void onClick(View v) 
			{
				
				// Without a connection, the click is neither recorded nor is its link opened.
				if(isNetworkAvailable())
		    	{
				
				final HttpPost postHttp = new HttpPost(hotelClicks);
				// Read at click time. With three images, two timer ticks move the index 0→1→2, so
				// the link at index 2 is recorded and opened.
				final String link = HotelService.inappLink[imagePositionCount];
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        	 		// adv_id carries the link string itself; the permission value comes from a
        	 		// string resource.
        	 		nameValuePairs.add(new BasicNameValuePair("application_id","1"));
            		nameValuePairs.add(new BasicNameValuePair("adv_id",link));
            		nameValuePairs.add(new BasicNameValuePair("give_permission",getResources().getString(R.string.give_permission)));
	 					
            		try 
	 				{
	 					postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	 				} 
            		catch (UnsupportedEncodingException e1) 
	 				{
						e1.printStackTrace();
					}
					
            			  // Android does not allow network calls on the main thread, so each click
            			  // posts from a new thread.
            			  new Thread(new Runnable() 
					  	  {					           
			  				public void run() 
			  				{
			  					try 
			  					{
			  						synchronized (hc) {
			  							response = hc.execute(postHttp);
			  							// Consuming the body releases the client's connection so
			  							// the shared client can run the next request.
			  							EntityUtils.consume(response.getEntity());
			  						}
			  					} 
			  					catch (ClientProtocolException e) 
			  					{
			  						e.printStackTrace();
			  					} 
			  					catch (IOException e) 
			  					{
			  						e.printStackTrace();
			  					}
			  					
			  					// Exceptions above are only printed, so the browser still opens
			  					// after a failed post; an empty link opens nothing.
			  					if(!link.equals(""))
								{
			  						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			  						startActivity(browserIntent);
								}
			  				}
					  	   }).start();
			    	}
					else
			    	{
			    		Toast toast = Toast.makeText(getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
			    		toast.show();
			    	}
			
				
			}
		});//END onCLICK
        
        

	}//END ONCREATE
	
	
	
	/**
	 * Records the fix as currentPosition, which becomes the route start and the saddr of the
	 * directions URL, and adds a default marker. A null location leaves currentPosition unchanged
	 * and adds nothing.
	 */
	public void drawMarker(Location location)
	{
		if(location != null)
		{
			Double mLtd = location.getLatitude();
			Double mLng = location.getLongitude(); 
			
			currentPosition = new LatLng(mLtd,mLng);
	        gMap.addMarker(new MarkerOptions().position(currentPosition).title("I am here"));
		}
		
	}
		
    /**
     * Fetches the route document in the background and draws it on the UI thread. Its own response
     * is "Success" only when both endpoints were known and getDocument was called, and stays ""
     * otherwise.
     */
    private class GetRouteTask extends AsyncTask<String, Void, String> 
    {
    	   
           String response = "";
           
           @Override
           protected void onPreExecute() 
           {
        	   Dialog = new ProgressDialog(FindusActivity.this);
        	   Dialog.setMessage("Loading route...");
        	   Dialog.show();
           }
           
           @Override
           protected String doInBackground(String... urls) 
           {
	    		if (fromPosition != null && toPosition != null) 
	    		{	 		    			
	      			document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");
	      			response = "Success";
	      		}
	    		
	    		return response;
            }
           
           @Override
           protected void onPostExecute(String result) 
           {
    			// Connectivity is checked after the fetch; without a network, the toast shows and
    			// nothing is drawn, even if a document came back.
    			if(isNetworkAvailable())
    			{
	    			if(response.equalsIgnoreCase("Success"))
	    			{	
		    			// The parsed points are appended in order, forming one red, 6-pixel
		    			// polyline from the start to the hotel.
		    			ArrayList<LatLng> directionPoint = v2GetRouteDirection.getDirection(document);
		    			PolylineOptions rectLine = new PolylineOptions().width(6).color(Color.RED);
		    		 
		    			for(int i = 0 ; i < directionPoint.size() ; i++)
		    			{          
		    				rectLine.add(directionPoint.get(i));
		    			}
		    			
		    			gMap.addPolyline(rectLine);
		    			markerOptions.position(toPosition);
		    			markerOptions.draggable(true);
		    		}
		    		
	    			// The dialog is dismissed on both the network and no-network paths.
	    			Dialog.dismiss();
					
    			}
    			
    			else
    			{
    				Dialog.dismiss();
    				Toast toast = Toast.makeText(getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
    	    		toast.show();
    			}
    		}
           
    }
    
    /**
     * Advances the index with wrap-around before loading, so three images starting from 0 show 1,
     * 2, 0, 1. If the chosen file does not exist, the previous image stays while the index has
     * still moved on.
     */
    private void AnimateSlideshowInapp()
    {
    	ImageView bgImageView = (ImageView) findViewById(R.id.inappadv_btn);
    	imagePositionCount++;
    	if(imagePositionCount >= inappcount)
    	{
    		imagePositionCount = 0;
    	}
    	
    	
			// Mounted external storage selects the LS-Hotel folder under its root; otherwise the
			// app's internal files directory is searched for the same name.
			isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	    	
	 		if (isSDPresent) 
	 		{	 			
	 			File SDCardRoot = Environment.getExternalStorageDirectory();
		    	File bgFile = new File(SDCardRoot, "LS-Hotel/" + inappImages[imagePositionCount]);
		    	
		    	String pathToFile  = bgFile.toString();
		    	
				if (bgFile.exists()) 
				{
					inAppBitmap = BitmapFactory.decodeFile(pathToFile);
					// Clearing the resource first drops any drawable the view held before the new
					// bitmap is set.
					bgImageView.setImageResource(0);
					bgImageView.setAdjustViewBounds(true);
					bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					bgImageView.setImageBitmap(inAppBitmap);
				}
				
	 		}
	 			
	 		else
	 		{
	 			File bgFile = new File(getFilesDir() + File.separator + inappImages[imagePositionCount]);
	 			
	 			String pathToFile  = bgFile.toString();
	 			
	 			if (bgFile.exists()) 
			 	{
	 				inAppBitmap = BitmapFactory.decodeFile(pathToFile);
	 				bgImageView.setImageResource(0);
	 				bgImageView.setAdjustViewBounds(true);
	 				bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	 				bgImageView.setImageBitmap(inAppBitmap);					
			 	}

	 		}
	 		
    }
    
    
    /**
     * Used before the ad-click post and before the route is drawn.
     */
    private boolean isNetworkAvailable() 
    {
    	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	// An active network counts only once it is connected.
    	return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    

	@Override
	public void onBackPressed() 
	{

		// Back always leads to the side menu instead of the previous screen, and this activity
		// finishes.
		Intent i = new Intent(this, SideMenuFragmentActivity.class);
		startActivity(i);
		finish();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Finishing on stop means a hidden screen is destroyed, so onDestroy's cleanup runs
		// whenever the user leaves.
		finish();
	}
	
    @Override
    public void onDestroy()
    {
    	// A route still loading when the guest leaves has its dialog open; it closes here.
    	Dialog.dismiss();
    	// The timer exists only when there were images, so the same count test guards it. purge
    	// clears cancelled tasks from its queue, and cancel ends the timer so no further slideshow
    	// runnables are posted.
    	if(inappcount > 0)
        {
	        inappTimer.purge();
	    	inappTimer.cancel();
        }
    	
    	super.onDestroy();
    }

		    
}
