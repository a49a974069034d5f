/*
 * Builds the hotel contact screen from static HotelService data: address, two phone numbers, email
 * and website buttons, a gallery slideshow, an ad area and a message badge. Each contact button is
 * hidden when its HotelService value equals "take3dsenglish". The slideshows run on
 * java.util.Timer threads whose tasks post to a main-thread Handler, which calls AnimateSlideshow
 * for the gallery and AnimateSlideshowInapp for in-app ad images. In-app ads rotate only when
 * AdMob is not enabled; tapping one posts a click record on a background thread and then opens the
 * ad's link. onDestroyView and onDestroy cancel the message timer and any slideshow timers this
 * class started.
 */
package gr.garrinia.telesilla;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.view.animation.AlphaAnimation;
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

public class ContactFragment extends Fragment {
	public static final String TAG = ContactFragment.class.getSimpleName();

    public static final Uri CONTACT_URI = new Uri.Builder().scheme("settings")
            .authority("contact").build();

	/**
	 * Gallery image file names, set in onCreateView and indexed by hiPositionCount; static, so it
	 * is shared by all instances.
	 */
	static String[] GalImages;
	/**
	 * In-app ad image file names; the index that picks the shown image also picks the
	 * HotelService.inappLink entry used on click.
	 */
	static String[] inappImages;
	/**
	 * Static cyclic gallery index, so it keeps its value across fragment instances; each tick
	 * advances it before loading, so a fresh run with three images shows indexes 1, 2, 0, 1 and so
	 * on.
	 */
	static int hiPositionCount = 0;
	/**
	 * Cyclic index of the in-app image now shown; the click handler reads it, so the reported ad
	 * matches the visible image.
	 */
	static int imagePositionCount;
	static int inappcount;
	static int linkHolder;
	// Create a timer to setup the slideshow.
	public static Timer animTimer;
	public static Timer inappTimer;
	/**
	 * Most recently decoded bitmap; both slideshows and the single-image path write to it.
	 */
	Bitmap higBitmap;
	Boolean isSDPresent;
	/**
	 * Gallery image count, taken from GalImages.length; it decides whether a timer, a single
	 * static image or nothing is used.
	 */
	int hicount = 0;
	String appdomain;
	String hotelClicks;
	int contcount;
	/**
	 * Last click-report response, written on a background thread while holding the lock on hc.
	 */
	HttpResponse response;
	/**
	 * One HTTP client shared by every click thread; requests are serialized by synchronizing on
	 * it.
	 */
	final DefaultHttpClient hc = new DefaultHttpClient();
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.contact_fragment,
				container, false);

		appdomain = getResources().getString(R.string.appdomain);
		// The click endpoint is the appdomain string resource with "hotelClick.php" appended
		// directly, so appdomain must already end with any needed separator.
		hotelClicks = appdomain + "hotelClick.php" ;

		HotelService.messagesUi = false;
		HotelService.refreshMsg();

		HotelService.getHotelInfo();
		HotelService.getMenuHeaderLang();
		GalImages = HotelService.getHotelInformationGallery();
		inappImages = HotelService.inappImgHolder;
		TextView txt = (TextView) view.findViewById(R.id.txt_title);
		txt.setText(HotelService.men_contactus);

		// Start immediately and repeat the task every 6 seconds.
		Handler mHandler = new Handler();
		int delay = 0;  // no initial delay
		int period = 6000;  // repeat every 6 sec.
        hicount = GalImages.length;

		// create runnable
		final Runnable mUpdateResults = new Runnable() {
			public void run() {
				if (hicount > 0) {
					AnimateSlideshow(); // method to animate the slideshow
				}
			}
		};

		// Rotation needs at least two images; one image is shown once with no timer, and zero
		// images leave the layout's default.
		if (hicount > 1) {
			animTimer = new Timer();
			// A delay of 0 with a period of 6000 ms means the first tick runs at once and later
			// ticks run every 6 seconds.
			animTimer.scheduleAtFixedRate(new TimerTask() {

				public void run() {
                    mHandler.post(mUpdateResults);
				}
			}, delay, period);
		} else if (hicount == 1) {
			// Shows GalImages[0] from the same sources AnimateSlideshow uses, without a fade.
			ImageView bgImageView = (ImageView) view.findViewById(R.id.hotelgall);
			// External storage is used only when mounted; otherwise the image is read from the
			// app's private files directory.
			isSDPresent = android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (isSDPresent) {

				/** SDCARD Where path is made */
				File SDCardRoot = Environment.getExternalStorageDirectory();
				File bgFile = new File(SDCardRoot, "LS-Hotel/" + GalImages[0]);
				String pathToFile = bgFile.toString();
				if (bgFile.exists()) {
					higBitmap = BitmapFactory.decodeFile(pathToFile);
					// Clearing the resource first drops the layout's drawable before the bitmap is
					// set.
					bgImageView.setImageResource(0);
					bgImageView.setAdjustViewBounds(true);
				    bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					bgImageView.setImageBitmap(higBitmap);
				} else {
					// If the file is missing, the bundled sliderfirst drawable is shown instead.
					bgImageView.setImageResource(R.drawable.sliderfirst);
					bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

			} else {
				File bgFile = new File(getActivity().getFilesDir() + File.separator + GalImages[0]);
				String pathToFile = bgFile.toString();
				if (bgFile.exists()) {
					higBitmap = BitmapFactory.decodeFile(pathToFile);
					bgImageView.setImageResource(0);
					bgImageView.setAdjustViewBounds(true);
				    bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					bgImageView.setImageBitmap(higBitmap);
				} else {
					bgImageView.setImageResource(R.drawable.sliderfirst);
					bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}

		String addrTxt = HotelService.hi_address;
		final Button addressbtn = (Button) view.findViewById(R.id.address);
		// The "take3dsenglish" value hides the button entirely.
		if (addrTxt.equals("take3dsenglish")){
			addressbtn.setVisibility(View.GONE);
		} else {
			addressbtn.setText(addrTxt);
			// A click handler is added only when both coordinates differ from the marker;
			// otherwise the address is shown but tapping it does nothing.
			if (!HotelService.hi_longitude.equals("take3dsenglish") && !HotelService.hi_latitude.equals("take3dsenglish")){
				addressbtn.setOnClickListener(new Button.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						if (addressbtn.length() > 0) {
	    					// The map screen replaces this one: the current activity is finished
	    					// and FindusActivity is started.
	    					Intent i = new Intent(getActivity(), FindusActivity.class);
	    					getActivity().finish();
	    		            startActivity(i);
	                    }
					}
					
				});
            }
		}

		final String phonelocalTxt = HotelService.hi_phonelocal;
		Button phonelocalbtn = (Button) view.findViewById(R.id.phone);
		if (phonelocalTxt.equals("take3dsenglish")){
			phonelocalbtn.setVisibility(View.GONE);
		} else {
			phonelocalbtn.setText(phonelocalTxt);
			phonelocalbtn.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (phonelocalTxt.length() > 0) {
	                    // ACTION_CALL places the call directly instead of opening the dialer,
	                    // which requires the CALL_PHONE permission.
	                    Intent callIntent = new Intent(Intent.ACTION_CALL);
	                    // A "+" is always prefixed, so a stored value of "301234" dials
	                    // "tel:+301234"; stored numbers are expected without a leading plus.
	                    callIntent.setData(Uri.parse("tel:+" + phonelocalTxt));
	                    startActivity(callIntent);
	                }
				}
			});
		}

		final String phoneinternationalTxt = HotelService.hi_phoneinternational;
		Button phoneinternationalbtn = (Button) view.findViewById(R.id.phone1);
		if (phoneinternationalTxt.equals("take3dsenglish")){
			phoneinternationalbtn.setVisibility(View.GONE);
		} else {
			phoneinternationalbtn.setText(phoneinternationalTxt);
			phoneinternationalbtn.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (phoneinternationalTxt.length() > 0) {
	                    // Dials the same way as the local phone button, with a "+" prefixed to the
	                    // stored number.
	                    Intent callIntent = new Intent(Intent.ACTION_CALL);
	                    callIntent.setData(Uri.parse("tel:+" + phoneinternationalTxt));
	                    startActivity(callIntent);
	                }
				}
			});
		}

		final String emailTxt = HotelService.hi_email;
		Button emailbtn = (Button) view.findViewById(R.id.email);
		if (emailTxt.equals("take3dsenglish")){
			emailbtn.setVisibility(View.GONE);
		} else {
			emailbtn.setText(emailTxt);
			emailbtn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The email action runs only with an active network; otherwise a toast
					// explains why nothing happened.
					if (isNetworkAvailable()) {
	                	String emailarr[] = { emailTxt };
	                    final Intent email = new Intent(Intent.ACTION_SEND);
	                    // EXTRA_EMAIL takes a String array, hence the one-element array.
	                    email.putExtra(Intent.EXTRA_EMAIL, emailarr);
	                    email.putExtra(Intent.EXTRA_SUBJECT, "Android Information Mail");
	                    email.putExtra(Intent.EXTRA_TEXT, "");
	                    // The message/rfc822 type restricts the chooser to apps that handle email.
	                    email.setType("message/rfc822");

	                    try {
	                        // the user can choose the email client
	                        startActivity(Intent.createChooser(email, "Choose an Email client :"));

	                    } catch (ActivityNotFoundException e) {
	                        // Shown when no installed app can handle the send intent.
	                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();

                    		}
	                } else {
			        	Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
			        	toast.show();
			        }
				}
			});
		}

		final String websiteTxt = HotelService.hi_website;
		Button websitebtn = (Button) view.findViewById(R.id.website);
		if (websiteTxt.equals("take3dsenglish")){
			websitebtn.setVisibility(View.GONE);
		} else {
			websitebtn.setText(websiteTxt);
			websitebtn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isNetworkAvailable()) {
	                    Uri uriUrl = Uri.parse(websiteTxt.contains("://") ? websiteTxt : "http://" + websiteTxt);
	                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	                    startActivity(launchBrowser);
	                } else {
			        	Toast toast = Toast.makeText(getActivity().getApplicationContext(), "For this function the app requires internet access", Toast.LENGTH_SHORT);
			        	toast.show();
			        }
				}
			});
		}

		// Used both to wrap imagePositionCount and to decide whether an in-app timer exists for
		// teardown.
		inappcount = inappImages.length;

		/** CHECK IF IS ADMOB OR IN-APP ADVERTISING **/
		RelativeLayout admob_layout = (RelativeLayout) view.findViewById(R.id.admob_layout);
		RelativeLayout inapp_layout = (RelativeLayout) view.findViewById(R.id.inappadv_layout);
		// AdMob takes precedence over in-app ads; the null check keeps a missing flag from
		// throwing, and a missing flag counts as disabled.
		if(HotelService.app_enableAdMob != null && HotelService.app_enableAdMob.equals("yes")){
            admob_layout.setVisibility(View.VISIBLE);

            String adMobId = HotelService.app_adMobPublisherId;
            // The banner view is created in code, given its unit id and size, added to the layout
            // and then asked to load.
            AdView adView = new AdView(getActivity());
            adView.setAdUnitId(adMobId);
            adView.setAdSize(AdSize.BANNER);
            admob_layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } else {
            // In-app ads run only when there are images; otherwise the ad area stays hidden.
            if (inappcount > 0) {
                inapp_layout.setVisibility(View.VISIBLE);

                // Start immediately and repeat the task every 6 seconds.
                inappTimer = new Timer();
                final Runnable mUpdateResultsInApp = new Runnable() {

                    public void run() {
                        AnimateSlideshowInapp();

                    }
                };

                inappTimer.scheduleAtFixedRate(new TimerTask() {

                    public void run() {
                        mHandler.post(mUpdateResultsInApp);
                    }
                }, delay, period);

                ImageButton inAppBtn = (ImageButton) view.findViewById(
                        R.id.inappadv_btn);
                inAppBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isNetworkAvailable()) {

                            final HttpPost postHttp = new HttpPost(hotelClicks);
                            // The link is read when the click happens, from the same index the
                            // slideshow last showed.
                            final String link = HotelService.inappLink[imagePositionCount];
                            // The activity is captured on the UI thread because the worker thread
                            // later uses it to open the link.
                            final Activity activity = getActivity();

                            /** params */
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                            // The form sends a fixed application_id of "1", the ad's link as
                            // adv_id, and the give_permission string resource.
                            nameValuePairs.add(new BasicNameValuePair("application_id", "1"));
                            nameValuePairs.add(new BasicNameValuePair("adv_id", link));
                            nameValuePairs.add(new BasicNameValuePair("give_permission", getResources().getString(R.string.give_permission)));
                            try {
                                // If encoding fails, the error is only logged and the request is
                                // still sent, without a body.
                                postHttp.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            /** run client */
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        synchronized (hc) {
                                        	response = hc.execute(postHttp);
                                        	// Consuming the body releases the connection so hc can
                                        	// be reused for the next click.
                                        	EntityUtils.consume(response.getEntity());
                                        }
                                    } catch (ClientProtocolException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    /** open the advertised link */
                                    if (!link.equals("")) {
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
            } else {
                // With no ad bar of either kind, the scroll view's margins are set to zero.
                ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollcontact);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(layoutParams);
            }
        }

		ImageButton msgBtn = (ImageButton) view.findViewById(R.id.messagesBtn);
		msgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening messages starts MessagesActivity and then finishes the current activity.
				Intent intnt = new Intent(getActivity(), MessagesActivity.class);
				getActivity().startActivity(intnt);
				getActivity().finish();
			}
		});

		int newmsg = HotelService.getMsgHolder();
		// The unread badge appears only for a positive count; otherwise it keeps its layout
		// visibility.
		if (newmsg > 0) {
			TextView msgtxt = (TextView) view.findViewById(R.id.num_msg_txt);
			msgtxt.setVisibility(View.VISIBLE);
			msgtxt.setText(String.valueOf(newmsg));
		}
		return view;
	}

	 public void AnimateSlideshow() {
		    // Advances hiPositionCount with wraparound, then loads that gallery image from
		    // external storage or the files directory, falling back to sliderfirst when the file
		    // is missing.
		    ImageView bgImageView = (ImageView) view.findViewById(R.id.hotelgall);
		    hiPositionCount++;
		    // Wraps to the first image: with hicount 3, the index goes 2 to 3, which resets it to
		    // 0.
		    if (hiPositionCount >= hicount) {
		      hiPositionCount = 0;
		    }

		    // Storage state is checked again on every tick, so unmounting the card switches later
		    // ticks to the files directory.
		    isSDPresent = android.os.Environment.getExternalStorageState().equals(
			        android.os.Environment.MEDIA_MOUNTED);

			    if (isSDPresent) {

			    	/** SDCARD Where path is made */
					File SDCardRoot = Environment.getExternalStorageDirectory();

					File bgFile = new File(SDCardRoot, "LS-Hotel/" + GalImages[hiPositionCount]);
					String pathToFile = bgFile.toString();
					if (bgFile.exists()) {
						higBitmap = BitmapFactory.decodeFile(pathToFile);
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);
					    bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(higBitmap);
					    
						//fade in animation
					    AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
					    fadeIn.setDuration(500);
					    fadeIn.setFillAfter(true);
					    bgImageView.startAnimation(fadeIn);
					} else {
						// The fallback drawable appears without a fade.
						bgImageView.setImageResource(R.drawable.sliderfirst);
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}

			    } else {
			    	File bgFile = new File(getActivity().getFilesDir() + File.separator + GalImages[hiPositionCount]);
			    	String pathToFile = bgFile.toString();
					if (bgFile.exists()) {
						higBitmap = BitmapFactory.decodeFile(pathToFile);
						bgImageView.setImageResource(0);
						bgImageView.setAdjustViewBounds(true);
					    bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						bgImageView.setImageBitmap(higBitmap);
					    
						//fade in animation
					    AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
					    fadeIn.setDuration(500);
					    fadeIn.setFillAfter(true);
					    bgImageView.startAnimation(fadeIn);
					} else {
						bgImageView.setImageResource(R.drawable.sliderfirst);
						bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
		    }
		 }

	 /*********************************************************************************************
    	 * INAPP ADVERTISING CYCLE
    	 ***********************************************************************************************/
        private void AnimateSlideshowInapp() {
        	// Same cycle as AnimateSlideshow for ad images, but with no fade and no fallback: a
        	// missing file leaves the previous image in place.
        	ImageView bgImageView = (ImageView) view.findViewById(R.id.inappadv_btn);
        	imagePositionCount++;
            // With inappcount 2, the index goes 0, 1, 0, and so on.
            if (imagePositionCount >= inappcount) {
            	imagePositionCount = 0;
            }

            isSDPresent = android.os.Environment.getExternalStorageState().equals(
    		        android.os.Environment.MEDIA_MOUNTED);
    		
    			if(isSDPresent)
    		    {

    				    /** SDCARD Where path is made */
    					File SDCardRoot = Environment.getExternalStorageDirectory();

    					File bgFile = new File(SDCardRoot, "LS-Hotel/" + inappImages[imagePositionCount]);
    					String pathToFile = bgFile.toString();
    					// Only an existing file replaces the image; the click link still follows
    					// the advanced index.
    					if (bgFile.exists()) {
    						higBitmap = BitmapFactory.decodeFile(pathToFile);
    						bgImageView.setImageResource(0);
    						bgImageView.setAdjustViewBounds(true);
    					    bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    						bgImageView.setImageBitmap(higBitmap);
    					}

    		    } else {
    		    	File bgFile = new File(getActivity().getFilesDir() + File.separator + inappImages[imagePositionCount]);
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

    /**
     * CHECK IF DEVICE HAS AN ACTIVE NETWORK CONNECTION
     **/

    private boolean isNetworkAvailable() {
        // Reports true only when there is an active network and it is connected;
        // getActiveNetworkInfo returns null when there is none.
        ConnectivityManager connectivityManager
              = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network counts only once it is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

	/*
		Stop the message and slideshow timers when the view goes away.
	 */
	@Override
	public void onDestroyView() {
		// Stops HotelService's message timer along with this screen's timers.
		HotelService.msgTimer.purge();
		HotelService.msgTimer.cancel();

		// animTimer exists only when hicount is above 1, so the same condition guards its
		// cancellation.
		if(hicount > 1) {
			animTimer.cancel();
			animTimer.purge();
		}

		// The null check covers the AdMob path, where inappTimer is never created.
		if(inappcount > 0 && inappTimer != null) {
			inappTimer.cancel();
			inappTimer.purge();
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Repeats the teardown done in onDestroyView; calling Timer.cancel again has no further
		// effect.
		HotelService.msgTimer.purge();
		HotelService.msgTimer.cancel();

		if(hicount > 1) {
			animTimer.cancel();
			animTimer.purge();
		}

		if(inappcount > 0 && inappTimer != null) {
			inappTimer.cancel();
			inappTimer.purge();
		}

		super.onDestroy();
	}

}
