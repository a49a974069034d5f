/*
 * Shows a map with the device's last known position, a marker for each point of interest and a
 * hotel marker, then fills the bottom strip with either a rotating in-app image or an AdMob
 * banner. onCreate reads its data from static fields of HotelService and picks each marker icon
 * through a category-to-file map. A click on a marker's info window opens WebViewMapActivity with
 * a directions URL. drawMarker must run before the directions and camera code because it sets
 * currentPosition, which both read. A Timer calls AnimateSlideshowInapp every six seconds through
 * a Handler, and the shared imagePositionCount tells the image button which link to record and
 * open.
 */
package gr.garrinia.telesilla;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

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
import org.w3c.dom.Document;
import org.apache.http.util.EntityUtils;

public class POISActivity extends FragmentActivity{
	
	GoogleMap gMap;
	MarkerOptions markerOptions;
	LocationManager locManager;
	Location location;
	/**
	 * Parallel arrays copied from HotelService and read at the same index for one point of
	 * interest; bmp_name holds the icon file name chosen for the current entry of the loop.
	 */
	String name[],ltd[],lng[],bmp_name,appdomain,hotelClicks,categ[];
	Bitmap bmp,bmpicon,higBitmap;
	HttpResponse response;
	/**
	 * One HTTP client shared by every click thread; each request on it runs inside synchronized
	 * (hc), so requests from quick repeated taps go out one at a time.
	 */
	final DefaultHttpClient hc = new DefaultHttpClient();
	public LatLng currentPosition;
	Boolean isSDPresent;
	Drawable drawable;
	HashMap<String,String> map;
	public LatLng hotelPosition;
	public static Timer inappTimer;
	/**
	 * Static, so the slideshow position survives between timer ticks; imagePositionCount indexes
	 * both inappImages and HotelService.inappLink, keeping the shown image and its link in step.
	 */
	static int imagePositionCount,inappcount,linkHolder;
	static String[] inappImages;
	LatLng fromPosition;
    LatLng toPosition;
    GMapV2GetRouteDirection v2GetRouteDirection;
    Document document;
	ImageButton mImgBtn;
	GeoPoint point1 ;
    GeoPoint point2 ;
    List<Overlay> mapOverlays; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pois_activity);
		
		appdomain = this.getResources().getString(R.string.appdomain);		
    	// Endpoint that receives a POST each time the in-app image is tapped.
    	hotelClicks=appdomain+"hotelClick.php";
    	
		// Called before the po_ arrays and the icon map are read below, so they are filled in
		// first.
		HotelService.getPOIS();
		map=HotelService.getPOISIcons();
		
		/* On click button left menu */
		ImageButton mImgBtn = (ImageButton) findViewById(R.id.leftmenu);
		mImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(POISActivity.this, SideMenuFragmentActivity.class);
				startActivity(intent);
				// Finishing here makes the menu replace this screen rather than stack on top of
				// it.
				finish(); 
			}
		});	
		
	v2GetRouteDirection = new GMapV2GetRouteDirection();
	
		SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		gMap = supportMapFragment.getMap();
		/* enable my location and zoom plus / minus controls */
		gMap.setMyLocationEnabled(true);
		UiSettings settings;
		settings = gMap.getUiSettings();
		settings.setZoomControlsEnabled(true);
		settings.setCompassEnabled(true);
		settings.setMyLocationButtonEnabled(true);
		settings.setAllGesturesEnabled(true);
		/* enable traffic */
		gMap.setTrafficEnabled(true);
		
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With enabledOnly true, only a provider that is currently enabled is returned, or null.
		String provider = locationManager.getBestProvider(criteria, true);
		location = provider == null ? null : locationManager.getLastKnownLocation(provider);
		// Sets currentPosition when a location is known; with a null location it stays null, so
		// directions then carry no start point.
		drawMarker(location);
	
		name = HotelService.po_name;
		ltd= HotelService.po_latitude;
		lng = HotelService.po_longitude;
		categ=HotelService.po_categoryid;
		
		for(int i=0; i<name.length;i++){
			// Entries with an empty latitude or longitude, or one equal to the literal
			// "take3dsenglish", get no marker.
			if(ltd[i].length()>0 && !ltd[i].equals("take3dsenglish") && lng[i].length()>0 && !lng[i].equals("take3dsenglish") ){
				// Categories missing from the icon map fall back to the name "defaultpoi", which
				// is then looked up like any other icon file.
				if (map.containsKey(categ[i])) { 
			    	bmp_name=map.get(categ[i]);
	            } else {
	            	bmp_name="defaultpoi";
	            }      	
				
				// The icon file is looked up under LS-Hotel on external storage when it is
				// mounted, otherwise in the app's internal files directory; a missing file in
				// either place uses the bundled defaultpoi drawable.
				isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
				if (isSDPresent){
					 File SDCardRoot = Environment.getExternalStorageDirectory();
					 File iconFile = new File(SDCardRoot, "LS-Hotel/"+bmp_name);
					 String pathToFile = iconFile.toString();

					if (iconFile.exists()) {
			        	bmp = BitmapFactory.decodeFile(pathToFile);
			
				    } else {
				    		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpoi);
					}	
				} else {	
					 File iconFile = new File(getFilesDir()+File.separator +bmp_name);	
					 String pathToFile = iconFile.toString();
						if (iconFile.exists()) {
				        	bmp = BitmapFactory.decodeFile(pathToFile);

					    } else {
					    		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpoi);
						}		
				}
				
				 // parseDouble throws NumberFormatException for text that is not a number, since
				 // the check above only rules out empty values and the literal.
				 Double latitude= Double.parseDouble(ltd[i]);
				 Double longitude= Double.parseDouble(lng[i]);
				 LatLng poisPosition= new LatLng(latitude,longitude);
				 
				 
				
				gMap.addMarker(new MarkerOptions().position(poisPosition)
						.title(name[i]).snippet("Click for directions!")
				        .icon(BitmapDescriptorFactory.fromBitmap(bmp)));

				// Open directions to the clicked marker from the current position
				
				gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@SuppressLint("SetJavaScriptEnabled")
					@Override
					public void onInfoWindowClick(Marker marker) {
						String mPosLtd;
						String mPosLng;
						String curPosLtd;
						String curPosLng;
						mPosLtd=String.valueOf(marker.getPosition().latitude);
						mPosLng=String.valueOf(marker.getPosition().longitude);
						// Destination is the marker and source the device, e.g.
						// daddr=(37.5,22.9)&saddr=(38.0,23.7). Without a known own position the
						// map picks the start point itself.
						String mapPath="http://maps.google.com/maps?daddr=("+mPosLtd+","+mPosLng+")";
						if (currentPosition!=null) {
							curPosLtd=String.valueOf(currentPosition.latitude);
							curPosLng=String.valueOf(currentPosition.longitude);
							mapPath+="&saddr=("+curPosLtd+","+curPosLng+")";
						}
						Intent i = new Intent(POISActivity.this, WebViewMapActivity.class);
						i.putExtra("mapPath", mapPath);
						startActivity(i);
						// The map screen is closed, so returning from the web view does not come
						// back here.
						finish();
					}
				});	
			}	
		}
		
		
		/* Add Hotel marker on map */
		String hotelname=HotelService.hi_name;
		String hoteladdress=HotelService.hi_address;
		String lng=HotelService.hi_longitude;
		String ltd= HotelService.hi_latitude;
		
		// With hotel coordinates the camera centres on the hotel at zoom 10; otherwise it centres
		// on the device position at zoom 7.
		if(!ltd.equals("take3dsenglish") && !lng.equals("take3dsenglish")){
			Double hotellatitude= Double.parseDouble(ltd);
			Double hotellongitude= Double.parseDouble(lng);
			LatLng hotelPosition= new LatLng(hotellatitude,hotellongitude);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.homepoi);
			gMap.addMarker(new MarkerOptions().position(hotelPosition)
					.title(hotelname).snippet(hoteladdress)
			        .icon(BitmapDescriptorFactory.fromBitmap(bmp)));
			
			// The camera jumps to the position first, then zoomTo animates to the same level over
			// 2000 ms.
			gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hotelPosition, 10));
			gMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);		
		}else{
			gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 7));
			gMap.animateCamera(CameraUpdateFactory.zoomTo(7), 2000, null);
		}
		
		/* check if application has admob or in app images */		
		String adMobId;
			
		inappImages= HotelService.inappImgHolder;
 
		final Handler mHandler = new Handler();
				  
		final int delay = 0; // 1000 milliseconds == 1 second
		final int period = 6000; 
		 		 
		 inappcount=inappImages.length;	
		 
		 // The timer runs on its own thread, so each tick posts this Runnable to the Handler, and
		 // the view update runs on the thread that created the Handler.
		 final Runnable mUpdateResultsInApp = new Runnable() {
				public void run() {
					AnimateSlideshowInapp();
						}
					};
		if(inappcount>0){		
			// The 50 px bottom padding keeps the map's own controls above the advert strip.
			gMap.setPadding(0, 0, 0, 50);	
			RelativeLayout rlt=(RelativeLayout) findViewById(R.id.admob_layout);
			rlt.setVisibility(View.GONE);
				inappTimer = new Timer();
				// With delay 0 the first image change happens at once, then every 6000 ms.
				inappTimer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						 mHandler.post(mUpdateResultsInApp);
					}
				}, delay, period);
		}else if(inappcount==0){
			RelativeLayout rlt_ad=(RelativeLayout) findViewById(R.id.admob_layout);
			RelativeLayout rlt=(RelativeLayout) findViewById(R.id.inappadv_layout);
			// The banner is shown only when app_enableAdMob is exactly "yes"; a null value or any
			// other text hides both advert layouts and removes the padding.
			if(HotelService.app_enableAdMob!=null && HotelService.app_enableAdMob.equals("yes")){
				gMap.setPadding(0, 0, 0, 50);	
				adMobId=HotelService.app_adMobPublisherId;
				rlt.setVisibility(View.GONE);
				AdView adView = new AdView(this);
				adView.setAdUnitId(adMobId);
				adView.setAdSize(AdSize.BANNER);
				rlt_ad.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}else{
				gMap.setPadding(0, 0, 0, 0);
				rlt_ad.setVisibility(View.GONE);
				rlt.setVisibility(View.GONE);	
			}	
		}
		
		ImageButton inAppBtn = (ImageButton) findViewById(R.id.inappadv_btn);
		inAppBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isNetworkAvailable()){
					final HttpPost postHttp = new HttpPost(hotelClicks);
					// The index is the image currently shown, e.g. after two ticks with three
					// images it is 2, so the third link is sent and opened.
					final String link = HotelService.inappLink[imagePositionCount];
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("application_id", "1"));
					nameValuePairs.add(new BasicNameValuePair("adv_id", link));
					nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
					try {
						postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} 
	        	 
					new Thread(new Runnable() {
						public void run() {
							try {
								synchronized (hc) {
									response = hc.execute(postHttp);
									// Consuming the entity reads the response to its end, which
									// lets the shared client reuse its connection for the next
									// request.
									EntityUtils.consume(response.getEntity());
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// This runs after the POST succeeds or fails; an empty link only
							// records the click and opens no browser.
							if(!link.equals("")){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					        	startActivity(browserIntent);
							}
						}
					}).start();
				}else{
			        // Without a connection neither the click is recorded nor the link opened.
			        Toast toast = Toast.makeText(getApplicationContext(),
								"For this function the app requires internet access", Toast.LENGTH_SHORT);
						toast.show();
				}
			}		
        });	
	}
	
public void drawMarker(Location location){
		Double mLtd;
		Double mLng;
	    if (location!=null)
	    { 		
	    	mLtd = location.getLatitude();
	    	mLng = location.getLongitude();
	    	currentPosition= new LatLng(mLtd,mLng);
	    	gMap.addMarker(new MarkerOptions()
			.position(currentPosition)
			.title("I am here"));
	     }
	}		
	
	/* Slide images */
	private void AnimateSlideshowInapp(){
		ImageView bgImageView = (ImageView) findViewById(R.id.inappadv_btn);
		// The index moves before the image is drawn. With three images the ticks show 1, 2, 0, 1
		// and so on; with one image it stays 0.
		imagePositionCount=imagePositionCount+1;
		  
		if (imagePositionCount >= inappcount) {
			imagePositionCount = 0;
		}
		isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);		   
		if (isSDPresent){
			File SDCardRoot = Environment.getExternalStorageDirectory();
			File bgFile = new File(SDCardRoot, "LS-Hotel/"+inappImages[imagePositionCount]);
			String pathToFile = bgFile.toString();

			// If the file is missing, the previous image stays in place while the index has still
			// moved on.
			if (bgFile.exists()) {
				higBitmap = BitmapFactory.decodeFile(pathToFile);												
				bgImageView.setImageResource(0);									
				bgImageView.setAdjustViewBounds(true);
				bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bgImageView.setImageBitmap(higBitmap);
			}
		} else{
			File bgFile = new File(getFilesDir()+File.separator +inappImages[imagePositionCount]);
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
	
	
	@Override 
	public void onBackPressed() {
		   Intent i = new Intent(POISActivity.this, SideMenuFragmentActivity.class);  
			startActivity(i); 
			finish();
	}	
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True when the system reports an active network that is connected.
	    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
	    	return true;
	    }else{
	    	return false;
	    }
	}	
	
	@Override
	protected void onStop() {
	    super.onStop();
	    // Leaving the screen always ends it, so onCreate rebuilds the map and restarts the timer
	    // on the next visit.
	    finish();
	}
	
	@Override
	  public void onDestroy() {
		// The timer is only created when there are in-app images, so only then is there one to
		// cancel.
		if(inappcount>0){
				inappTimer.purge();	    
				inappTimer.cancel();
		}
	    super.onDestroy();
	}
}
