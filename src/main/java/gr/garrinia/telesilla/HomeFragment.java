/*
 * Builds the hotel home screen: a one-time alert, a download-status label, the hotel logo, a
 * new-message badge and a rotating background slideshow, with a password prompt for the push
 * screen behind touches on the logo. onCreateView reads stored settings through the data
 * manipulators and loads images from the LS-Hotel folder on external storage, or from the app's
 * files directory when that storage is not mounted. It also starts two java.util.Timer instances
 * whose tasks post back to a main-thread Handler. AnimateSlideshow runs from the slideshow timer
 * and relies on imageHolder, bg_caption, bgcount and bgPositionCount, which onCreateView sets
 * first. Both teardown callbacks cancel every timer so no task keeps touching the views.
 */
package gr.garrinia.telesilla;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gr.garrinia.telesilla.DataManipulators.AppInfoDataManipulator;
import gr.garrinia.telesilla.DataManipulators.BookingDataManipulator;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {	

	public static final String	TAG	= HomeFragment.class.getSimpleName();

	// A representation of this object's root (or base) URI.
	public static final Uri		HOME_URI	= new Uri.Builder().scheme("settings").authority("home").build();

	Bitmap bgBitmap; 		
	String pushPassword;

	/**
	 * Static, so the alert below is shown at most once per process, however often the fragment's
	 * view is recreated; it is cleared on first display and never set back to true here.
	 */
	public static Boolean checkMessageCount = true; 
	String alertMessage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.home_fragment, container, false);
		
		   alertMessage = SideMenuFragmentActivity.alertMessage;
			
			// Shows the alert only when SideMenuFragmentActivity left a non-empty message that has
			// not already been shown.
			if(alertMessage != null && alertMessage.length() > 0 && checkMessageCount == true)
			{
				checkMessageCount = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(alertMessage)
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           // The OK button has no action of its own; tapping it only dismisses the
			           // non-cancelable dialog.
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();			
		}					 
		
		TextView downloadImg = (TextView) view.findViewById(R.id.downloadImg);
		  // The Handler is created on the main thread, so posting to it moves each timer tick from
		  // the Timer's background thread onto the UI thread, where the label may be changed.
		  Handler mHand = new Handler();
		   Runnable mUpdateRes = new Runnable() {
		       public void run() {
		    	   
		    	   if(RootUiFragmentActivity.downloadingImgs)
		    	   {
		    		   downloadImg.setVisibility(View.VISIBLE);
		    		   downloadImg.setText("Downloading images... Please be patient.");
		    	   }
		    	   else
		    	   {
		    		   downloadImg.setText("Images Downloaded.");
		    		   // After downloading finishes the label stays for a few ticks: countDownload
		    		   // goes from 0 to 1 to 2 on the first two finished ticks, and the third,
		    		   // about 4 s after the first at the 2000 ms period, hides the label and
		    		   // stops the timer.
		    		   if(countDownload > 1)
		    		   {
		    			   downloadImg.setVisibility(View.GONE);
		    			   downloadTimer.purge();
		    			   downloadTimer.cancel();
		    		   }
		    		   countDownload++;
		    	   }		    	   
		       }
		   };
		  downloadTimer = new Timer();
		  // Fires immediately and then every 2000 ms until the branch above cancels it or the view
		  // is destroyed.
		  downloadTimer.scheduleAtFixedRate(new TimerTask() {
		   public void run() { mHand.post(mUpdateRes); }         
		   },0, 2000); 
		  
          AppInfoDataManipulator appInfoDM = new AppInfoDataManipulator(getActivity());
        appInfoDM.open();
        // If no row exists, pushPassword stays null and every entry in the password dialog is
        // rejected, because equals(null) is false.
        if (appInfoDM.getUsersPassword() != null && appInfoDM.getUsersPassword().getCount() > 0) {
            Cursor c = appInfoDM.getUsersPassword();
            pushPassword = c.getString(c.getColumnIndex("pushpassword"));
            c.close();
        }
        appInfoDM.close();
		  
		logoImageView = (ImageView)view.findViewById(R.id.logoapp);
		logoImageView.setOnTouchListener(new View.OnTouchListener() {
		     
		    // Five touches on the logo open the password prompt for the push screen
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	
		    	// Counts every MotionEvent delivered, not whole taps, and resets on reaching 5
		    	// whether or not the network check passes.
		    	touchCounter++;
		    	if(touchCounter == 5)
		    	{
		    		touchCounter = 0;
		    		
		    		if(isNetworkAvailable()){
		    		    
                        alert = new AlertDialog.Builder(getActivity());

                        alert.setTitle("Enter Password");
                        alert.setMessage("Password is case sensitive");
                        // Set an EditText view to get user input
                        final EditText input = new EditText(getActivity());
                        // Text input with the password variation hides the typed characters.
                        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        alert.setView(input);
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                               
                                    
                                }
                            });
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = input.getText().toString();
                                // Exact comparison, matching the dialog's note that the password
                                // is case sensitive.
                                if (value.equals(pushPassword)) {
                                    Intent i = new Intent(getActivity(), PushActivity.class);
                                    startActivity(i);
                                    
                                } else {
                                    Toast.makeText(getActivity(), "Wrong credentials. Please try again.",
                                            Toast.LENGTH_LONG).show();
                                    // Closes the dialog, so another attempt needs five more touch
                                    // events on the logo.
                                    dialog.cancel();
                                }
                            }
                        });
                        alert.show();
                        
    		    	} else {
    		    		Toast.makeText(getActivity(), "For this function the app requires internet access", Toast.LENGTH_LONG).show();
    		    	}
		    	}
		        // Returning false leaves the event unconsumed, so the view's normal touch handling
		        // still runs.
		        return false;
		    }
		});
		
		// bgPositionCount is static, so it is reset here to make each new view start its slideshow
		// from the beginning rather than where an earlier instance stopped.
		bgcount=0;
		bgPositionCount=0;
		HotelService.messagesUi = false;
		HotelService.refreshMsg();
			
	     String hotellogo = HotelService.hi_imagelink;		      

		    
			// If test for SD availability
		      isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   	            
		        // Both branches decode the logo the same way and differ only in the directory
		        // searched; if the file is missing, the layout's own logo stays.
		        if (isSDPresent)
		        {
		       	 
		        	File SDCardRoot = Environment.getExternalStorageDirectory(); 		      
			        File logoFile = new File(SDCardRoot,"LS-Hotel/" + hotellogo); 
			        String pathToFile = logoFile.toString();
			              
			        if(logoFile.exists())
			        {
			        BitmapFactory.Options options = new BitmapFactory.Options();  
					// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving
					// bitmap memory at the cost of transparency.
					options.inPreferredConfig = Bitmap.Config.RGB_565;	
					bgBitmap = BitmapFactory.decodeFile(pathToFile, options);  	
					logoImageView.setAdjustViewBounds(true);		
					logoImageView.setImageBitmap(bgBitmap);	     
					
			        }
			      
		        }
		        else
		        {
		        	 File logoFile = new File(getActivity().getFilesDir() + File.separator + hotellogo);
		        	 String pathToFile = logoFile.toString();
			              
			        if(logoFile.exists())
			        {
			        BitmapFactory.Options options = new BitmapFactory.Options();  
					options.inPreferredConfig = Bitmap.Config.RGB_565;	
					bgBitmap = BitmapFactory.decodeFile(pathToFile, options);  	
					logoImageView.setAdjustViewBounds(true);		
					logoImageView.setImageBitmap(bgBitmap);	   
			        }
		        }

		        BookingDataManipulator bookingDM = new BookingDataManipulator(getActivity());
		        bookingDM.open();
		        if (bookingDM.getOurBookingLink() != null && bookingDM.getOurBookingLink().getCount() > 0) {
		            Cursor c = bookingDM.getOurBookingLink();
		            bookingurl = c.getString(c.getColumnIndex("bookinglink"));		           
		            c.close();
		        }
                bookingDM.close();
		    
	    
	    ImageButton msgBtn = (ImageButton) view.findViewById(R.id.messagesBtn);
	    msgBtn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {	
				    Intent intnt = new Intent(HomeFragment.this.getActivity(), MessagesActivity.class);
				    HomeFragment.this.getActivity().startActivity(intnt);
                    // Finishing the hosting activity after launching MessagesActivity removes it
                    // from the back stack.
                    HomeFragment.this.getActivity().finish();
			}
	    	
	    });
	       
		// Network hotels use the gallery and show no captions; other hotels use background links
		// with bg_caption read at the same index, so bg_caption must be at least as long as
		// imageHolder.
		if(HotelService.getHotelType().equals("Network"))
		{
			imageHolder = HotelService.getHotelInformationGallery();		
		}
		else
		{
			imageHolder = HotelService.getBgLink();
			bg_caption = HotelService.getBgCaption();
		}
		
		 bgcount = imageHolder.length;
		 		 	        
		  Handler mHandler = new Handler();		       		  
	      // The first slide change comes 2 s after creation, then one every 6 s.
	      long delay = 2000; 
	      long period = 6000; 		
	     
	      // Create runnable for posting
		  final Runnable mUpdateResults = new Runnable() {
		        public void run() {
		           
		        	if(bgcount > 0)
		        		AnimateSlideshow();      
		        }
		   };   
		 		   
		 // With no images this timer is never created, which is why the teardown methods check
		 // bgcount before touching animTimer.
		 if(bgcount > 0)
		 {
		 animTimer = new Timer(); 		   	
		 animTimer.scheduleAtFixedRate(new TimerTask() { 
		        public void run() { 
		            mHandler.post(mUpdateResults);  
		                }   
		            }, delay, period); 
		 }

          // The badge is shown only for a positive count; otherwise the layout's default
          // visibility is kept.
          int newmsg = HotelService.getMsgHolder();
		    if(newmsg > 0)
		    {
		    	   TextView msgtxt = (TextView) view.findViewById(R.id.num_msg_txt);
		    	   msgtxt.setVisibility(View.VISIBLE);
		    	   msgtxt.setText(String.valueOf(newmsg));
		    }
		return view;
	}
	
	/**
	 * Advances bgPositionCount before showing that image, so with bgcount 3 the indices go 1, 2,
	 * 0, 1, and index 0 appears only after a wrap. A missing file falls back to the bg_480_800
	 * drawable and hides the caption bar; a caption is shown only when it is non-empty.
	 */
	public void AnimateSlideshow() {     

		// Views are looked up on each tick because this runs from the timer long after
		// onCreateView.
		ImageView bgImageView = (ImageView)view.findViewById(R.id.bg);
		TextView captionTxt = (TextView)view.findViewById(R.id.txt_caption);
		LinearLayout captionLnr = (LinearLayout)view.findViewById(R.id.lnr_caption);
		String txtcaption = "";
		
		 bgPositionCount++;         
         if (bgPositionCount==bgcount){
             bgPositionCount=0;
         }
        
         if(!HotelService.getHotelType().equals("Network"))
         {
        	 txtcaption = bg_caption[bgPositionCount];
         }        
         
		    
			// If test for SD availability
		      isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   	            
		        if (isSDPresent)
		        {
		       	 
		        	File SDCardRoot = Environment.getExternalStorageDirectory(); 		      
			        File bgFile = new File(SDCardRoot,"LS-Hotel/" + imageHolder[bgPositionCount]); 
			        String pathToFile = bgFile.toString();		     
			              
			        if(bgFile.exists())
			        {
			        BitmapFactory.Options options = new BitmapFactory.Options();  
					options.inPreferredConfig = Bitmap.Config.RGB_565;	
					bgBitmap = BitmapFactory.decodeFile(pathToFile, options);  	
					
					bgImageView.setImageResource(0);
					bgImageView.setAdjustViewBounds(true);		
					bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					bgImageView.setImageBitmap(bgBitmap);	     
					// A 500 ms fade from alpha 0 to 1 with fillAfter leaves the new image fully
					// opaque once the animation ends.
					AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f );     
				    fadeIn.setDuration(500);  
				    fadeIn.setFillAfter(true);  
					bgImageView.startAnimation(fadeIn);	     			
				    
				    if(!HotelService.getHotelType().equals("Network"))
				    {
					    if(txtcaption.length() > 0)
				        {				    	
					    	captionLnr.setVisibility(View.VISIBLE);	
					    	captionTxt.setText(txtcaption);	
					    	
					    }
					    else
					    {
					    	captionLnr.setVisibility(View.INVISIBLE);		
					    }
				    }
			        }
			        else
			        {
			        	if(!HotelService.getHotelType().equals("Network"))
					    {
					    	captionLnr.setVisibility(View.INVISIBLE);	
					    }
			        	
			        	bgImageView.setImageResource(R.drawable.bg_480_800);
			        }
		        }
		        else
		        {		       
		        	
		        	   // Same steps as the external-storage branch, looking in the app's private
		        	   // files directory.
		        	   File bgFile = new File(getActivity().getFilesDir() + File.separator + imageHolder[bgPositionCount]);
		        	   String pathToFile = bgFile.toString();
		              
		        	if(bgFile.exists())
				    {					
		        		BitmapFactory.Options options = new BitmapFactory.Options();  
						options.inPreferredConfig = Bitmap.Config.RGB_565;	
						bgBitmap = BitmapFactory.decodeFile(pathToFile, options);  	
				        
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);		
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(bgBitmap);	     
						AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f );     
					    fadeIn.setDuration(500);  
					    fadeIn.setFillAfter(true);  
						bgImageView.startAnimation(fadeIn);	       			
					    
                        if(!HotelService.getHotelType().equals("Network"))
                        {
						    if(txtcaption.length() > 0)
					        {				    	
						    	captionLnr.setVisibility(View.VISIBLE);	
						    	captionTxt.setText(txtcaption);
						    }
						    else
						    {
						    	captionLnr.setVisibility(View.INVISIBLE);		
						    }
                        }
					 
				    }
		        	else
		        	{
		        		if(!HotelService.getHotelType().equals("Network"))
					    {
					    	captionLnr.setVisibility(View.INVISIBLE);		
					    }
		        		
		        		bgImageView.setImageResource(R.drawable.bg_480_800);
		        	}
		          }       	      		
	}
	
	
	/**
	 * Stops every timer before the view goes away, since their tasks read and change this view;
	 * HotelService.msgTimer is cancelled without a null check, so it must exist by this point.
	 */
	@Override
	public void onDestroyView() {
		
		 HotelService.msgTimer.purge();
		 HotelService.msgTimer.cancel();
		 if(bgcount > 0)
		 {
		 animTimer.purge();
		 animTimer.cancel();
		 }
		 if(pushTimer != null)
		 {
			 pushTimer.purge();
			 pushTimer.cancel();
		 }
		 
		 if(downloadTimer != null)
		 {
			 downloadTimer.purge();
			 downloadTimer.cancel();
		 }
		super.onDestroyView();		
	}
	
	/**
	 * Repeats the teardown from onDestroyView; cancelling a java.util.Timer a second time has no
	 * further effect.
	 */
	@Override
	public void onDestroy() {
		
		HotelService.msgTimer.purge();		 
		 HotelService.msgTimer.cancel();
		 if(bgcount > 0)
		 {
		 animTimer.purge();
		 animTimer.cancel();
		 }
		 if(pushTimer != null)
		 {
			 pushTimer.purge();
			 pushTimer.cancel();
		 }
		 
		 if(downloadTimer != null)
		 {
			 downloadTimer.purge();
			 downloadTimer.cancel();
		 }
		
		super.onDestroy();
	}

	/**
	 * Public and static, so it outlives the fragment instance; it is assigned only when there are
	 * slideshow images.
	 */
	public static Timer animTimer;
	ImageView logoImageView;
	int bgcount;
	static int bgPositionCount;
	Boolean isSDPresent;
	/**
	 * Static and shared by every instance; filled in onCreateView and read by index in
	 * AnimateSlideshow.
	 */
	private static String[] imageHolder;
	private static String[] bg_caption;
	int touchCounter = 0;
	View view;
	private static Timer downloadTimer;
    String bookingurl;
    /**
     * Finished ticks seen by the download-status runnable; the label is hidden once this exceeds
     * 1.
     */
    int countDownload = 0;
    AlertDialog.Builder alert;
    Timer pushTimer;

    /**
     * True only when there is an active network that is connected; a null active network means
     * there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
