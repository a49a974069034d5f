/*
 * Runs the start screen. It shows a timed background slideshow and one button per language, and
 * downloads queued images on worker threads. onCreate sets the static finalPath to the external
 * folder if storage is mounted, or else to the internal files dir. downloadFile, the
 * startup-advert check and languageChoice all read that path. Downloads run one after another:
 * each finished, skipped or failed download starts a thread for the entry at pos, and the last one
 * clears the queue and its saved preference. A Timer posts to a main-thread Handler every 6
 * seconds to move the slideshow on, and onDestroy cancels it.
 */
package gr.garrinia.telesilla;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gr.garrinia.telesilla.DataManipulators.DBAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RootUiFragmentActivity extends FragmentActivity{

	private DBAdapter DBAd;
	public static final String PREFS_IMG = "prefsImg3ds";
	/**
	 * Created only when there is at least one background image, which is the same condition
	 * onDestroy checks before cancelling it.
	 */
	public static Timer animTimer;
	Timer startappTimer;
	int bgcount=0;
	Bitmap bgBitmap, langBitmap;
	ImageButton langImgBtn;
	/**
	 * Static index of the slide shown now, so it persists across instances. AnimateSlideshow moves
	 * it on and wraps it at bgcount.
	 */
	static int bgPositionCount=0;
	static String[] bg_caption, langHolder, langCode;
	static File finalPath;
	static String[] imageHolder;
	Boolean loadStartUpAdvBoolean = false;
	/**
	 * langPositionCount is static and is advanced before each use, so the button order comes from
	 * its value when languageChoice starts.
	 */
	static int langcount=0, langPositionCount=0;
	List<String[]> lang = null;
	Boolean isSDPresent;
	/**
	 * Index of the next entry of imagesHolder to download. onCreate reads and advances it, and so
	 * does the finally block of downloadFile on worker threads.
	 */
	int pos=0;
	/**
	 * Static and true while a download chain is running, so a new instance of this activity does
	 * not start a second chain over the same list.
	 */
	public static Boolean downloadingImgs=false;
	String alertMessage;
	ArrayList<String> imagesHolder;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.activity_root_ui_fragment);
		//Create Dir structure
		isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (isSDPresent){
			File SDCardRoot = Environment.getExternalStorageDirectory();
			finalPath = new File(SDCardRoot, "LS-Hotel/");
	          if (!finalPath.exists()){
	        	  finalPath.mkdirs();
	        	  }
		} else {
			// Without mounted external storage, images and language icons are read from and
			// written to the app's internal files dir.
			File basePath = getFilesDir();
			finalPath = new File(basePath + File.separator);
		}
		imagesHolder = RootActivity.imagesHolder;
		if (imagesHolder!=null){
			if (imagesHolder.size()>0 && !downloadingImgs){
				// The first entry is taken here, so pos is 1 when downloadFile's finally block
				// picks the next one.
				final String ImagePath = imagesHolder.get(pos++);
					// The saved file name is the last path segment, so "a/b/c.jpg" is stored as
					// "c.jpg" under finalPath.
					String[] tokens = ImagePath.split("/");
					final String ImageName = tokens[tokens.length - 1];
					downloadingImgs=true;
					new Thread(new Runnable() {
	        	        public void run() { //run the download from inside the thread
	        	        	downloadFile(ImagePath, ImageName);
	        	        };
	        	    }).start();
				}
			}
		Intent alIntent = getIntent();
		alertMessage = alIntent.getStringExtra("alertMessage");
		// The flag is set before the check, so the startup advert is tried at most once per
		// process, even when its picture is not on disk.
		if (!RootActivity.loadStartUpAdvBoolean){
			RootActivity.loadStartUpAdvBoolean = true;
			if (findViewById(R.id.rootUIfrag) != null) {
				String startUp = HotelService.getStartUp();// Fetch startup advertising
				File imgStartUpAdv = new File(finalPath, startUp);// Check if startup advertising picture exists
				// The fragment is added only when the advert picture has already been downloaded.
				if(imgStartUpAdv.isFile()){ //If startup advertising picture exists then launch startup frag
					StartUpAdvFragment startupadvFrag = new StartUpAdvFragment();
					getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.rootUIfrag, startupadvFrag)
					.commit();
				}
		}
	}
		imageHolder =  HotelService.getBgLink(); // Get all bg images
		bg_caption = HotelService.getBgCaption();
		// A count of 0 means no Timer is created, and onDestroy then skips the cancel.
		bgcount = imageHolder.length; //set a variable to hold images count
		final Handler mHandler = new Handler();
		int delay = 0; // delay for 0 sec. then launch bg slideshow
		int period = 6000; // repeat every 6 sec.
		// Create runnable for posting
		final Runnable mUpdateResults = new Runnable() {  
			public void run() {  
				// The Handler was created on the main thread, so this runs there, which the view
				// updates in AnimateSlideshow require.
				if (bgcount>0) AnimateSlideshow();  
			}  
			};
			int slidecount=0;
			if (bgcount>slidecount){
					animTimer = new Timer();
					// A delay of 0 makes the first tick run at once. With 3 images and a start
					// index of 0, the first slide shown is index 1.
					animTimer.scheduleAtFixedRate(new TimerTask() {  
					public void run() {  
					mHandler.post(mUpdateResults);  
					}  
			}, delay, period);
				}
			languageChoice();
	}
	

	
	public void AnimateSlideshow (){
    	ImageView bgImageView = (ImageView) this.findViewById(R.id.bg);
    	// The index is advanced before use and wraps to 0 when it reaches bgcount. With bgcount 1
    	// it goes 0, then 1, then back to 0, so the single image is shown each time.
    	bgPositionCount++;
    	if (bgPositionCount>=bgcount){bgPositionCount=0;}
    	//resolve image file path
    	isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    	if (isSDPresent){ // If SD exists
    		File SDCardRoot = Environment.getExternalStorageDirectory();
    		File ImgFile = new File(SDCardRoot, "LS-Hotel/"+imageHolder[bgPositionCount]);
    		String pathToFile = ImgFile.toString();
    		if (ImgFile.exists()){ 
    			bgBitmap = BitmapFactory.decodeFile(pathToFile);
    			bgImageView.setImageResource(0);
    			bgImageView.setAdjustViewBounds(true);
    			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			bgImageView.setImageBitmap(bgBitmap);
    			AlphaAnimation alphaAnim = new AlphaAnimation(0,1); //fade in setting
    			alphaAnim.setDuration(500); 	
    			alphaAnim.setFillAfter(true);
    			bgImageView.startAnimation(alphaAnim);
    		} else {
    			// A picture missing on disk, for example one not downloaded yet, shows the bundled
    			// default background instead.
    			bgImageView.setImageResource(R.drawable.bg_480_800);
    		}
    		} else { // No SD exists
    			File ImgFile = new File(getFilesDir() + File.separator + imageHolder[bgPositionCount]);
    			String pathToFile = ImgFile.toString();
           		if (ImgFile.exists()){ 
           			bgBitmap = BitmapFactory.decodeFile(pathToFile);
    				bgImageView.setImageResource(0);
    				bgImageView.setAdjustViewBounds(true);
    				bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    				bgImageView.setImageBitmap(bgBitmap);
    				AlphaAnimation alphaAnim = new AlphaAnimation(0,1); //fade in setting
       				alphaAnim.setDuration(500); 	
    				alphaAnim.setFillAfter(true);
    				bgImageView.startAnimation(alphaAnim);
               		} else { bgImageView.setImageResource(R.drawable.bg_480_800); }
        }// End of no SD exists
    	}//End of AnimateSlideShow
    
	/**
	 * Adds one ImageButton per language to the language layout. A click stores that language and
	 * opens the hotel list or the side menu.
	 */
	public void languageChoice(){
	langHolder = HotelService.getLangHolder();
	langCode = HotelService.getLangCode();
	langcount = langHolder.length;
	
	if (langcount>0){ //Start of language loading section
		final LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin=5;
		params.leftMargin=5;
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Button sizes are pixel values per density bucket. A density not listed keeps
		// WRAP_CONTENT.
		if(metrics.densityDpi==DisplayMetrics.DENSITY_HIGH){
			params.width=60;
			params.height=60;
		}
		else if(metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM){
			params.width=50;
			params.height=50;
		}
		else if(metrics.densityDpi==DisplayMetrics.DENSITY_LOW){
			params.width=40;
			params.height=40;
		}
		else if(metrics.densityDpi==DisplayMetrics.DENSITY_XHIGH){
			params.width=110;
			params.height=110;
		}
		else if(metrics.densityDpi==DisplayMetrics.DENSITY_XXHIGH){
			params.rightMargin=10;
			params.leftMargin=10;
			params.width=140;
			params.height=140;
		}	
		
	for (int c=0; c < langcount; c++) {
	    	 // With 3 languages and a start value of 0 the buttons are built for indexes 1, 2, 0,
	    	 // and the counter ends the loop back at 0.
	    	 langPositionCount++;
	     	//Set language according to count in ui layout
	     	if (langPositionCount==langcount){langPositionCount=0; }
	     	String pathToFile = finalPath.toString() + File.separator+langHolder[langPositionCount]+ ""; 
        	langBitmap = BitmapFactory.decodeFile(pathToFile);
        	// Final copies are taken so that each button's listener keeps its own language, not
        	// the value of the last pass of the loop.
        	final 	String userLangChoice = langCode[langPositionCount];
    		final String userLangHolderChoice = langHolder[langPositionCount];
        	LinearLayout langlayout = (LinearLayout) findViewById(R.id.language);
        	langlayout.setVisibility(View.VISIBLE);
    		langImgBtn = new ImageButton(this);
    		langImgBtn.setBackgroundColor(Color.TRANSPARENT);
    		langlayout.setVisibility(View.VISIBLE);
    		// With a single language the button shows the bundled enter image, centred and wider,
    		// in place of a language icon.
    		if (langcount==1){
    			langImgBtn.setImageResource(R.drawable.enter);
    			langlayout.setGravity(Gravity.CENTER);
        		if(metrics.densityDpi==DisplayMetrics.DENSITY_HIGH){params.width=137; } else
        		if(metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM){ 	params.width=114;} else
        		if(metrics.densityDpi==DisplayMetrics.DENSITY_LOW){ params.width=91; } else
        		if(metrics.densityDpi==DisplayMetrics.DENSITY_XHIGH){ params.width=251; } else
        		if(metrics.densityDpi==DisplayMetrics.DENSITY_XXHIGH){ params.width=320; }
        		} else {
        			langImgBtn.setImageBitmap(langBitmap);
        		}
			langImgBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			langImgBtn.setPadding(0, 0, 0, 0);
			langlayout.addView(langImgBtn, params);
	    	langImgBtn.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			HotelService.setLangChoice(userLangChoice);
	    			HotelService.setLangChoiceHolder(userLangHolderChoice);
	    			String hotelType = HotelService.getHotelType();
	    			// Hotels of type "Network" go to the hotel list. Any other type fixes hotel id
	    			// "1" and opens the side menu. Both forward alertMessage and finish this
	    			// screen so it leaves the back stack.
	    			if (hotelType.equals("Network")){
	    				Intent i = new Intent(RootUiFragmentActivity.this, HotelListActivity.class);
	    				i.putExtra("alertMessage", alertMessage);
	    				startActivity(i);
	    				finish();
	    			}
	    			else {
	    				HotelService.setHotelIdChoice("1");
	    				Intent itnt = new Intent(RootUiFragmentActivity.this, SideMenuFragmentActivity.class);
	    				itnt.putExtra("alertMessage", alertMessage);
	    				startActivity(itnt);
	    				finish();
	    			}
	    		}
	    			
	    	});
			}//end of language loading section for
	   }else { // At least one language must exist
		    // No languages: a dialog that cannot be cancelled, whose OK button closes the
		    // activity.
		    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Alert!");
			alertDialog
					.setMessage("Some functions of the application will be limited until imported by administrator");
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			alertDialog.show();
	      }
	}
	/**
	 * Runs on a worker thread and writes the file to finalPath/fileName. Its finally block always
	 * starts the next download or ends the chain.
	 */
	public void downloadFile(final String url, String fileName) { 
        try {
       	 File dest_file = new File(finalPath, fileName);
        	 URL u = new URL(url);
       	     URLConnection c = u.openConnection();
       	     int contentLength = c.getContentLength();
       	     // A length of 0 or an unknown length (-1) writes nothing, and the chain still moves
       	     // on.
       	     if (contentLength > 0){
       	    	DataInputStream  stream = new DataInputStream(u.openStream());
       	    	long remaining = contentLength;
       	    	try {
       	    		DataOutputStream fos = new DataOutputStream(new FileOutputStream(dest_file));
       	    		try {
       	    			byte[] buffer = new byte[8192];
       	    			int read;
       	    			// Each read is capped at the bytes still expected. For 20000 bytes the
       	    			// reads are 8192, 8192 and 3616, and then remaining is 0.
       	    			while (remaining > 0 && (read = stream.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
       	    				fos.write(buffer, 0, read);
       	    				remaining -= read;
       	    			}
       	    			fos.flush();
       	    		} finally {
       	    			fos.close();
       	    		}
       	    	} finally {
       	    		stream.close();
       	    	}
       	    	// If the stream ended early, the partial file is deleted. The EOFException is
       	    	// caught by the IOException handler below.
       	    	if (remaining > 0) {
       	    		dest_file.delete();
       	    		throw new EOFException();
       	    	}
       	    	Log.d("HotelApp","File: "+fileName+" downloaded");
         		}
       			
   	} catch (FileNotFoundException e) { // if any of the file's do not exist
   		// the next download is started in finally
   	} catch (IOException e) {
   		// the next download is started in finally
   	} finally {// This code block will always execute whether Exception occurs or not
   		// A new thread for the next entry is started from here, after success, a skipped file or
   		// an error alike.
   		if (pos<imagesHolder.size()){
   			final String ImagePath = imagesHolder.get(pos);
   			String[] tokens = ImagePath.split("/");
   			final String ImageName = tokens[tokens.length - 1];
   			pos++;
  			new Thread(new Runnable() {
        	        public void run() { //run the download from inside the thread
        	        	downloadFile(ImagePath, ImageName);
        	        };
        	    }).start();
  			} else{
  					// Queue used up: the flag is cleared so a later onCreate may start a new
  					// chain. The list and the saved "images" preference are cleared too.
  					downloadingImgs=false;
  					RootActivity.imagesHolder=null;
  					SharedPreferences settings;
  					SharedPreferences.Editor editor;
  					settings = getSharedPreferences(PREFS_IMG, Context.MODE_PRIVATE);
  					editor = settings.edit();
  					editor.putString("images", null);
  					editor.commit();
  				}
   		}
    }
	
	@Override
	public void onDestroy()
	{
	  // Same test as the one that created animTimer in onCreate, so animTimer is set here.
	  if (bgcount > 0) {
		  animTimer.cancel();
	  }
	  super.onDestroy();
	}
}
