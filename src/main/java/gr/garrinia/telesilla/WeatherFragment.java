/*
 * Shows a four-day forecast for the hotel's coordinates, plus either a banner ad or a rotating
 * in-app ad, and a messages button with an unread count. onCreateView inflates the layout and
 * picks the ad mode from HotelService settings. It then starts a background thread that posts to
 * the forecast URL, parses the JSON reply and calls weather once per day row; weather fills that
 * row's views on the UI thread and wires the Celsius/Fahrenheit buttons. The slideshow runs from a
 * Timer whose task hops to the main thread through a Handler, and the static imagePositionCount
 * ties the image on screen to the link sent when it is tapped. Both destroy callbacks cancel the
 * HotelService message timer and the slideshow timer.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.http.util.EntityUtils;

public class WeatherFragment extends Fragment {
    public static final String TAG = WeatherFragment.class.getSimpleName();
    public static final Uri WEATHER_URI = new Uri.Builder().scheme("settings").authority("weather")
            .build();

    View view;
	 /**
	  * Holds the bitmap most recently decoded by the slideshow; it is replaced only when the next
	  * image file exists.
	  */
	 Bitmap higBitmap;
	 String appdomain;
	 String hotelClicks;
	 HttpURLConnection con = null;
	 InputStream is = null;
	 static int linkHolder;
	 /**
	  * One HTTP client shared by every ad-click thread. The threads lock on it so only one request
	  * runs at a time, and each consumes the reply entity so the connection is released for the
	  * next.
	  */
	 final DefaultHttpClient hc = new DefaultHttpClient();
	 HttpResponse response;
	 /**
	  * Index of the in-app image now on screen. It is static, so it carries over between instances
	  * of this fragment, and the click handler reads it to pick the matching link.
	  */
	 static int imagePositionCount;
		/**
		 * Number of in-app image names. A zero here means no slideshow timer is made, and the
		 * destroy callbacks test it before cancelling the timer.
		 */
		static int inappcount;
		Boolean isSDPresent;
		/**
		 * Static and public, so this reference holds whichever instance's slideshow timer was
		 * created last.
		 */
		public static Timer inappTimer;
		static String[] inappImages;

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        view = inflater.inflate(R.layout.weather_fragment, container, false);
	        appdomain = getResources().getString(R.string.appdomain);
	        hotelClicks = appdomain+"hotelClick.php";
	        // Check for mobile data internet connection
			if(!isNetworkAvailable()) {
				// Only warns; the rest of the setup still runs without a connection.
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
				toast.show();
			}
			HotelService.messagesUi = false;
			HotelService.refreshMsg();
			// Takes the image name array from HotelService; its length decides below whether the
			// slideshow runs.
			inappImages = HotelService.inappImgHolder;
			final Handler mHandler = new Handler();
	        final int delay = 0;
	        final int period = 6000; // 6000 milliseconds == 6 seconds
	        inappcount = inappImages.length;
	        RelativeLayout admob_layout = (RelativeLayout) view.findViewById(R.id.admob_layout);
	        RelativeLayout inapp_layout = (RelativeLayout) view.findViewById(R.id.inappadv_layout);
	        // The AdMob banner is used only when the flag is exactly "yes"; a null flag or any
	        // other value falls through to the in-app slideshow.
	        if(HotelService.app_enableAdMob != null && HotelService.app_enableAdMob.equals("yes")) {
	        	admob_layout.setVisibility(View.VISIBLE);
				String adMobId = HotelService.app_adMobPublisherId;
				AdView adView = new AdView(getActivity());
				adView.setAdUnitId(adMobId);
				adView.setAdSize(AdSize.BANNER);
				admob_layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
	        }else {
				if(inappcount > 0) {
					inapp_layout.setVisibility(View.VISIBLE);
					// A fixed-rate timer with delay 0 and period 6000 fires at once and then every
					// 6 seconds. Because AnimateSlideshowInapp advances the index before loading,
					// the first tick shows the image after the stored position.
					inappTimer = new Timer();
					final Runnable mUpdateResultsInApp = new Runnable() {
						public void run() {
							AnimateSlideshowInapp();
						}
					};
					inappTimer.scheduleAtFixedRate(new TimerTask() {
						public void run() {
							// TimerTask runs on the timer's own thread, so the view update is
							// posted to the Handler made on the UI thread, where views may be
							// changed.
							mHandler.post(mUpdateResultsInApp);
						}
					}, delay, period);
					
					ImageButton inAppBtn = (ImageButton) view.findViewById(R.id.inappadv_btn);
					inAppBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Check for mobile data internet connection
							if(isNetworkAvailable()) {
								final HttpPost postHttp = new HttpPost(hotelClicks);
								// Uses the same index as the image on screen, so the reported ad
								// and the opened link match what the user tapped. inappLink must
								// have at least inappcount entries.
								final String link = HotelService.inappLink[imagePositionCount];
								// Captured on the UI thread before the worker starts, so the
								// worker can open the browser without calling getActivity itself.
								final Activity activity = getActivity();
								 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								 // Adding all data
								 nameValuePairs.add(new BasicNameValuePair("application_id", "1"));
								 // Form fields sent with each click: a fixed application id of
								 // "1", the ad link as its id, and the give_permission resource
								 // string.
								 nameValuePairs.add(new BasicNameValuePair("adv_id", link));
								 nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
								 try {
									 postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
								 } catch (UnsupportedEncodingException e1) {
									 e1.printStackTrace();
								 }
								 // Network calls must not run on the main thread, so the POST and
								 // the browser launch run on a new thread.
								 new Thread(new Runnable() {
									 @Override
									 public void run() { 
										 try {
											 // Consuming the entity inside the lock frees the
											 // shared client's connection before another click
											 // thread may use it.
											 synchronized (hc) {
											 	response = hc.execute(postHttp);
											 	EntityUtils.consume(response.getEntity());
											 }
										 } catch (ClientProtocolException e) {
											 e.printStackTrace();
										 } catch (IOException e) {
											 e.printStackTrace();
										 }
										 // The link opens whether or not the POST succeeded, since
										 // both exceptions are caught above. An empty link sends
										 // the report only.
										 if(!link.equals("")) {
											 // Open the ad link in the browser
											 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
											 activity.startActivity(browserIntent);
										 }
									 }
								 }).start();
							}else {
								Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					});
				}else {
					// With neither ad type shown, the scroll view's margins are set to zero on all
					// four sides.
					ScrollView scrollView = (ScrollView) 
						    view.findViewById(R.id.scrollweather);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
							params.setMargins(0, 0, 0, 0); // left, top, right, bottom
							scrollView.setLayoutParams(params);							
				}
	        }
	        TextView hoteldesc = (TextView) view.findViewById(R.id.txt_title);
	        hoteldesc.setText(HotelService.men_weather);
			// Get hotel latitude & longitude
	        final String lat = HotelService.hi_latitude;
			final String lng = HotelService.hi_longitude;
			final String appid = HotelService.hi_weatherlink;
			// Asks for cnt=4 daily rows in metric units as JSON, one for each of the four day
			// slots that weather can fill. This is why the Celsius button starts out disabled.
			final String weatherLink = getResources().getString(R.string.weather_host)+"/data/2.5/forecast/daily?lat="+lat+"&lon="+lng+"&cnt=4&units=metric&mode=json&APPID="+appid;
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream inputStream = null;
					try{
			        	  HttpClient httpclient = new DefaultHttpClient();
			        	  HttpPost httppost = new HttpPost(weatherLink);

			              // If this request throws, inputStream stays null; the reader below then
			              // fails, and the outer catch logs it as a conversion error.
			              inputStream = httpclient.execute(httppost).getEntity().getContent();
			        }catch(UnsupportedEncodingException e){
			        	Log.e("UnsupportedEncodingException", e.toString());
			        	e.printStackTrace();
			        }catch(ClientProtocolException e){
			        	Log.e("ClientProtocolException", e.toString());
			        	e.printStackTrace();
			        }catch(IllegalStateException e){
			        	Log.e("IllegalStateException", e.toString());
			        	e.printStackTrace();
			        }catch(IOException e){
			        	Log.e("IOException", e.toString());
			        	e.printStackTrace();
			        }
			        //convert response to string
			        try{
			              // Decodes the body as ISO-8859-1 with an 8-character buffer, appending a
			              // newline after every line read.
			              BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
			              StringBuilder sb = new StringBuilder();
			              String line = null;
			              while ((line = reader.readLine()) != null) {
			                         sb.append(line + "\n");
			               }
			               inputStream.close();
			               final String result = sb.toString();
			               try{
			            	JSONObject obj = new JSONObject(result);
			            	  //get an iterator
			 		         Iterator<?> iter = obj.keys();
			 		         //Now, just iterate through iter
			 		         while(iter.hasNext()){
			 		         String key = (String)iter.next();
			 			        // Only the "list" array is used; all other top-level keys are
			 			        // skipped.
			 			        if (key.equals("list")) {
			 			        	JSONArray cont = obj.getJSONArray(key);
			 			        	for (int i = 0; i < cont.length(); i++) {
				 			        	JSONObject row = cont.getJSONObject(i);
				 		        		JSONArray childarray = row.getJSONArray("weather");
				 			        	JSONObject jsonchildnode = childarray.getJSONObject(0);
				 			        	JSONObject tempobj = row.getJSONObject("temp");
				 			        	// Each row supplies dt, clouds, humidity and speed from
				 			        	// itself, icon and description from the first entry of its
				 			        	// weather array, and day, max and min from its temp
				 			        	// object. A missing field throws, which ends the loop, but
				 			        	// rows already passed to weather stay on screen.
				 			        	weather(i,row.getString("dt"),row.getString("clouds"), jsonchildnode.getString("icon"), tempobj.getString("day"),
				 			              	jsonchildnode.getString("description"), row.getString("humidity"), row.getString("speed"), tempobj.getString("max"),
				 			              	tempobj.getString("min"));
			 			        	}//end for
			 			         }//end if
			 		        }//end while     	
			               }catch(Exception e){
			     	           e.printStackTrace();
			               }      
			        }catch(Exception e){
			             Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			        }//end try
					
				}
			}).start();
			
			ImageButton msgBtn = (ImageButton) view.findViewById(R.id.messagesBtn);
			msgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes the hosting activity after starting the messages screen, so back
					// does not return here.
					Intent intnt = new Intent(getActivity(), MessagesActivity.class);
               	    getActivity().startActivity(intnt);
               	    getActivity().finish();
				}
			});
			
			// The unread-count badge stays hidden unless HotelService reports at least one
			// message.
			int newmsg = HotelService.getMsgHolder();
			if(newmsg > 0) {
				TextView msgtxt = (TextView) view.findViewById(R.id.num_msg_txt);
				msgtxt.setVisibility(View.VISIBLE);
				msgtxt.setText(String.valueOf(newmsg));
			}
	        
		return view;
	}//onCreateView
	 
	public int getWeatherResource(Context context, String name) {
		// getIdentifier returns 0 when no drawable has that name; setImageResource(0) then leaves
		// the image view empty.
		int resId = context.getResources()
		      .getIdentifier(name, "drawable", getActivity().getApplicationContext().getPackageName());
		    
		   return resId;
	}
	
	 /**
	  * Fills forecast slot i (0 to 3; other values change no text). The view lookups run on the
	  * calling background thread, while every text and image change is posted to the UI thread. On
	  * each call the two unit buttons get new listeners that replace the old ones, so the last row
	  * to arrive sets the final handlers.
	  */
	 public void weather(int i,String dt, final String clouds, final String icon, final String day, final String description, final String humidity,
	              final String speed, final String maxd, final String mind){
	         TextView temp1 = (TextView) view.findViewById(R.id.temp1_txt);
	         TextView day1 = (TextView) view.findViewById(R.id.day1_txt);
	         TextView day2 = (TextView) view.findViewById(R.id.day2_txt);
	         TextView day3 = (TextView) view.findViewById(R.id.day3_txt);
	         TextView day4 = (TextView) view.findViewById(R.id.day4_txt);
	         
	         TextView max1 = (TextView) view.findViewById(R.id.max1_txt);
	         TextView min1 = (TextView) view.findViewById(R.id.min1_txt);
	         TextView max2 = (TextView) view.findViewById(R.id.max2_txt);
	         TextView min2 = (TextView) view.findViewById(R.id.min2_txt);
	         TextView max3 = (TextView) view.findViewById(R.id.max3_txt);
	         TextView min3 = (TextView) view.findViewById(R.id.min3_txt);
	         TextView max4 = (TextView) view.findViewById(R.id.max4_txt);
	         TextView min4 = (TextView) view.findViewById(R.id.min4_txt);
	         
	         TextView mx1 = (TextView) view.findViewById(R.id.mx1_txt);
	         TextView mn1 = (TextView) view.findViewById(R.id.mn1_txt);
	         TextView mx2 = (TextView) view.findViewById(R.id.mx2_txt);
	         TextView mn2 = (TextView) view.findViewById(R.id.mn2_txt);
	         TextView mx3 = (TextView) view.findViewById(R.id.mx3_txt);
	         TextView mn3 = (TextView) view.findViewById(R.id.mn3_txt);
	         TextView mx4 = (TextView) view.findViewById(R.id.mx4_txt);
	         TextView mn4 = (TextView) view.findViewById(R.id.mn4_txt);
	         
			         getActivity().runOnUiThread(new Runnable() {
		                    @SuppressLint("SimpleDateFormat")
		                    @Override
		                    public void run() {
		                    	Long date_lng = Long.parseLong(dt);
					         // dt is seconds since the epoch, so it is multiplied by 1000 for
					         // Date. For example, 86400 gives 1970-01-02 00:00 UTC, which is then
					         // formatted in the device's default time zone and locale.
					         Date time=new Date((date_lng)*1000);
					        
					        SimpleDateFormat sdfjob = new SimpleDateFormat("dd/MM/yyyy");
					        
					        String fDate = sdfjob.format(time);
					        String DATE_FORMAT = "EEEE";
					        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
					        String strDay = sdf.format(time);
		                    	// Forms the drawable name by putting "a" in front of the icon
		                    	// code, so a code X is looked up as drawable aX.
		                    	String wname = "a"+icon;
					        	int weathericon = getWeatherResource(getActivity().getBaseContext(),wname);
					        	// The max/min label views are made visible on every call,
					        	// whichever slot is being filled.
					        	mx1.setVisibility(View.VISIBLE);
					        	mn1.setVisibility(View.VISIBLE);
					        	mx2.setVisibility(View.VISIBLE);
					        	mn2.setVisibility(View.VISIBLE);
					        	mx3.setVisibility(View.VISIBLE);
					        	mn3.setVisibility(View.VISIBLE);
					        	mx4.setVisibility(View.VISIBLE);
					        	mn4.setVisibility(View.VISIBLE);
					        	
					        	// Rounds half away from zero to whole degrees: "21.5" gives 22,
					        	// "21.4" gives 21 and "-0.5" gives -1. A value that is not numeric
					        	// throws NumberFormatException here.
					        	BigDecimal roundfinalPrice_day = new BigDecimal(day).setScale(0, BigDecimal.ROUND_HALF_UP);
					        	BigDecimal roundfinalPrice_maxd = new BigDecimal(maxd).setScale(0, BigDecimal.ROUND_HALF_UP);
					        	BigDecimal roundfinalPrice_mind = new BigDecimal(mind).setScale(0, BigDecimal.ROUND_HALF_UP);
					       
					    	     // Slot 0 is the large header. day1 gets the weekday and date on
					    	     // two lines, temp1 the rounded day temperature, plus humidity as
					    	     // "HUM: 60%" and speed as "SPD: 3.1m/s".
					    	     if(i == 0){	
					    	    	 final TextView desc1 = (TextView) view.findViewById(R.id.desc1_txt);
								     final TextView hum1 = (TextView) view.findViewById(R.id.hum1_txt);
								     final TextView spe1 = (TextView) view.findViewById(R.id.spe1_txt);
								     final ImageView img1 = (ImageView) view.findViewById(R.id.day1_img);
								     TextView deg = (TextView) view.findViewById(R.id.deg_txt);
					    	    	 day1.setText(strDay+"\n"+fDate); 
					    	    	 temp1.setText(roundfinalPrice_day.toString());
					    	    	 deg.setText("°");
					    	    	 desc1.setText(description);
								     max1.setText(roundfinalPrice_maxd.toString());
								     min1.setText(roundfinalPrice_mind.toString());
								     hum1.setText("HUM: "+humidity+"%");
								     spe1.setText("SPD: "+speed+"m/s");
								     img1.setImageResource(weathericon);
					    	     }else if(i == 1){
					    	    	 final TextView temp2 = (TextView) view.findViewById(R.id.temp2_txt);
								     final TextView desc2 = (TextView) view.findViewById(R.id.desc2_txt);
								     final ImageView img2 = (ImageView) view.findViewById(R.id.day2_img);
								     temp2.setText(strDay);
								     day2.setText(roundfinalPrice_day.toString());								     
								     desc2.setText(description);
								     
								     max2.setText(roundfinalPrice_maxd.toString());
								     min2.setText(roundfinalPrice_mind.toString());
								     img2.setImageResource(weathericon);
					    	     }else if(i == 2){
					    	    	 final TextView temp3 = (TextView) view.findViewById(R.id.temp3_txt);
								     final TextView desc3 = (TextView) view.findViewById(R.id.desc3_txt);
								     final TextView max31 = (TextView) view.findViewById(R.id.max3_txt);
								     final ImageView img3 = (ImageView) view.findViewById(R.id.day3_img);
								     temp3.setText(strDay);
								     day3.setText(roundfinalPrice_day.toString());
								     desc3.setText(description);
								     max31.setText(roundfinalPrice_maxd.toString());
								     min3.setText(roundfinalPrice_mind.toString());
								     img3.setImageResource(weathericon);
					    	     }else if(i == 3){
					    	    	 final TextView temp4 = (TextView) view.findViewById(R.id.temp4_txt);
								     final TextView desc4 = (TextView) view.findViewById(R.id.desc4_txt);
								     final TextView max41 = (TextView) view.findViewById(R.id.max4_txt);
								     final ImageView img4 = (ImageView) view.findViewById(R.id.day4_img);
								     temp4.setText(strDay);
								     day4.setText(roundfinalPrice_day.toString());
								     desc4.setText(description);
								     max41.setText(roundfinalPrice_maxd.toString());
								     min4.setText(roundfinalPrice_mind.toString());
								     img4.setImageResource(weathericon);
					    	     }// end if and else

					    	     final Button celciusBtn = (Button) view.findViewById(R.id.celcius);
					    	     final Button fahrenheitBtn = (Button) view.findViewById(R.id.fahrenheit);
					             // The forecast arrives in metric units, so Celsius starts
					             // disabled and only Fahrenheit can be pressed first.
					             celciusBtn.setEnabled(false);
					             // when the Celcius button is pressed, convert to Celcius
					             celciusBtn.setOnClickListener(new Button.OnClickListener()
							             {
					                  // Reads the twelve temperature views, converts each from
					                  // Fahrenheit to Celsius and writes back the rounded result.
					                  // Every one of them must hold a number when clicked, since
					                  // Float.parseFloat throws on empty or non-numeric text.
					                  @Override
					                    public void onClick(View v)
					                    {
					                        // Declaring local variables inside.
					                        float inputValue1= Float.parseFloat(temp1.getText().toString());
					                        float inputValue2= Float.parseFloat(day2.getText().toString());
					                        float inputValue3= Float.parseFloat(day3.getText().toString());
					                        float inputValue4= Float.parseFloat(day4.getText().toString());
					                        float inputValue5= Float.parseFloat(max1.getText().toString());
					                        float inputValue6= Float.parseFloat(min1.getText().toString());
					                        float inputValue7= Float.parseFloat(max2.getText().toString());
					                        float inputValue8= Float.parseFloat(min2.getText().toString());
					                        float inputValue9= Float.parseFloat(max3.getText().toString());
					                        float inputValue10= Float.parseFloat(min3.getText().toString());
					                        float inputValue11= Float.parseFloat(max4.getText().toString());
					                        float inputValue12= Float.parseFloat(min4.getText().toString());
					                    	
					                        // convert the value as above
					                        temp1.setText(String.valueOf(convertFahrenheitToCelcius(inputValue1)));
					                        // Each value is rounded to a whole degree again, for
					                        // example 69.8 shown as 70 becomes 21.
					                        day2.setText(String.valueOf(convertFahrenheitToCelcius(inputValue2)));
					                        day3.setText(String.valueOf(convertFahrenheitToCelcius(inputValue3)));
					                        day4.setText(String.valueOf(convertFahrenheitToCelcius(inputValue4)));
					                        max1.setText(String.valueOf(convertFahrenheitToCelcius(inputValue5)));
					                        min1.setText(String.valueOf(convertFahrenheitToCelcius(inputValue6)));
					                        max2.setText(String.valueOf(convertFahrenheitToCelcius(inputValue7)));
					                        min2.setText(String.valueOf(convertFahrenheitToCelcius(inputValue8)));
					                        max3.setText(String.valueOf(convertFahrenheitToCelcius(inputValue9)));
					                        min3.setText(String.valueOf(convertFahrenheitToCelcius(inputValue10)));
					                        max4.setText(String.valueOf(convertFahrenheitToCelcius(inputValue11)));
					                        min4.setText(String.valueOf(convertFahrenheitToCelcius(inputValue12)));
					                        // now disable celcius button and enable fahrenheit
					                        celciusBtn.setEnabled(false);
					                        fahrenheitBtn.setEnabled(true);
					                           
					                    }
					                    });
					             
					             fahrenheitBtn.setOnClickListener(new Button.OnClickListener()
					                    {
					          

					                        // The reverse of the Celsius handler: it reads the
					                        // same twelve views and converts them from Celsius to
					                        // Fahrenheit, for example 20 to 68.
					                        @Override
					                        public void onClick(View v)
					                        {
					                            // Declaring local variables inside.
					                        	float inputValue1= Float.parseFloat(temp1.getText().toString());
						                        float inputValue2= Float.parseFloat(day2.getText().toString());
						                        float inputValue3= Float.parseFloat(day3.getText().toString());
						                        float inputValue4= Float.parseFloat(day4.getText().toString());
						                        float inputValue5= Float.parseFloat(max1.getText().toString());
						                        float inputValue6= Float.parseFloat(min1.getText().toString());
						                        float inputValue7= Float.parseFloat(max2.getText().toString());
						                        float inputValue8= Float.parseFloat(min2.getText().toString());
						                        float inputValue9= Float.parseFloat(max3.getText().toString());
						                        float inputValue10= Float.parseFloat(min3.getText().toString());
						                        float inputValue11= Float.parseFloat(max4.getText().toString());
						                        float inputValue12= Float.parseFloat(min4.getText().toString());
					                            // convert the value as per requirement of this.
					                        	temp1.setText(String.valueOf(convertCelciusToFahrenheit(inputValue1)));
						                        day2.setText(String.valueOf(convertCelciusToFahrenheit(inputValue2)));
						                        day3.setText(String.valueOf(convertCelciusToFahrenheit(inputValue3)));
						                        day4.setText(String.valueOf(convertCelciusToFahrenheit(inputValue4)));
						                        max1.setText(String.valueOf(convertCelciusToFahrenheit(inputValue5)));
						                        min1.setText(String.valueOf(convertCelciusToFahrenheit(inputValue6)));
						                        max2.setText(String.valueOf(convertCelciusToFahrenheit(inputValue7)));
						                        min2.setText(String.valueOf(convertCelciusToFahrenheit(inputValue8)));
						                        max3.setText(String.valueOf(convertCelciusToFahrenheit(inputValue9)));
						                        min3.setText(String.valueOf(convertCelciusToFahrenheit(inputValue10)));
						                        max4.setText(String.valueOf(convertCelciusToFahrenheit(inputValue11)));
						                        min4.setText(String.valueOf(convertCelciusToFahrenheit(inputValue12)));
					                            // Swapping the enabled states keeps the two buttons
					                            // alternating, so the same unit is never applied
					                            // twice in a row.
					                            celciusBtn.setEnabled(true);
					                            fahrenheitBtn.setEnabled(false);
					                            
					                        }
					                    });

		                    }
			         });
	        
	
 }
	 
	    /**
	     * Method that convert the given inputValue from Fahrenheit degrees to Celcius. The formula is: c = 5 * (f - 32) / 9.
	     * @param inputValue the value to be converted.
	     */
	    private BigDecimal convertFahrenheitToCelcius(float inputValue) {
	    	  // Float arithmetic followed by HALF_UP rounding on the float's exact binary value.
	    	  // For example, 70 gives 5 * 38 / 9 = 21.11, which rounds to 21; 68 gives exactly 20.
	    	  float celcius = ((5 * (inputValue - 32)) / 9);
	    	  BigDecimal roundfinalPrice = new BigDecimal(celcius).setScale(0, BigDecimal.ROUND_HALF_UP);
	            return roundfinalPrice;
	    }
	    /**
	     * Method that convert the given inputValue from Celcius degrees to Fahrenheit. The formula is: f = 9 * c / 5 + 32.
	     * @param inputValue the value to be converted.
	     */
	    private BigDecimal convertCelciusToFahrenheit(float inputValue) {
	    	  // For example, 21 gives 9 * 21 / 5 + 32 = 69.8, which rounds to 70; 20 gives exactly
	    	  // 68.
	    	  float fahrenheit = ((9 * inputValue) / 5 + 32);
	    	  BigDecimal roundfinalPrice = new BigDecimal(fahrenheit).setScale(0, BigDecimal.ROUND_HALF_UP);
	            return roundfinalPrice;
	    }

		/**
		 * Advances to the next in-app image and shows it, wrapping to the start. It runs on the UI
		 * thread through the Handler posted from the timer.
		 */
		private void AnimateSlideshowInapp() {
			final ImageView bgImageView = (ImageView) view.findViewById(R.id.inappadv_btn);
			
			  // Increments before loading and wraps at inappcount. With three images, the index
			  // goes 0 to 1, 2, 0 and so on; a stale index of at least inappcount also resets to
			  // 0.
			  imagePositionCount++;
			  if(imagePositionCount >= inappcount) {
				  imagePositionCount=0;
			   }
			  // Loading the stored ad image file into imageView
			  isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

				// When external storage is mounted, the image is read from the LS-Hotel folder
				// under its root; otherwise from the app's internal files directory.
				if(isSDPresent) {
					File SDCardRoot = Environment.getExternalStorageDirectory();
					File bgFile = new File(SDCardRoot, "LS-Hotel/" + inappImages[imagePositionCount]);
					String pathToFile;
					pathToFile = bgFile.toString();
					
					// If the file is absent, the previous image stays and the index still moves
					// on, so a tap then sends the link for the new index.
					if(bgFile.exists()) {
						higBitmap = BitmapFactory.decodeFile(pathToFile);
						// Clears any drawable resource before the bitmap is set, with bounds
						// adjusted and the image center-cropped to fill the button.
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(higBitmap);
					}

				}else {
					// Same load as the external branch, but the path is built from the internal
					// files directory plus the image name.
					File bgFile = new File(getActivity().getFilesDir()+ File.separator + inappImages[imagePositionCount]);
					String pathToFile;
					pathToFile = bgFile.toString();
					
					if(bgFile.exists()) {
						higBitmap = BitmapFactory.decodeFile(pathToFile);
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(higBitmap);
					}
				}  
			
		}
		
	    /* Check for Mobile Data internet connection */
 	   private boolean isNetworkAvailable() {
 	       ConnectivityManager connectivityManager 
 	            = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
 	       NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
 	       // Counts the active network as available once it is connected.
 	       return activeNetworkInfo != null && activeNetworkInfo.isConnected();
 	   }
 	   
	 	@Override
	    public void onDestroyView() {
	        // Purges and then cancels the shared message timer. A Timer cannot be restarted once
	        // cancelled, so whatever uses it afterwards must make a new one.
	        HotelService.msgTimer.purge();
	    	HotelService.msgTimer.cancel();
	    	// the in-app timer is only started when AdMob is not used
	    	if(inappcount > 0 && inappTimer != null) {
		    	inappTimer.purge();
		    	inappTimer.cancel();
	    	}
	        super.onDestroyView();
	    }
	 	
	 	@Override
		public void onDestroy() {
	 		// Runs the same shutdown again; cancelling an already-cancelled Timer has no further
	 		// effect, so running both callbacks does no harm.
	 		HotelService.msgTimer.purge();
	    	HotelService.msgTimer.cancel();
	    	if(inappcount > 0 && inappTimer != null) {
		    	inappTimer.purge();
		    	inappTimer.cancel();
	    	}
	 		super.onDestroy();
	 	}
	 	
}
