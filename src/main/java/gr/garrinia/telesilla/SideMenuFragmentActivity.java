/*
 * Hosts the app's main screen: a sliding side menu (an ActionsContentView) holding an expandable
 * list of menu groups, next to a content area whose fragment is swapped by menu choices. onCreate
 * builds the group list from HotelService, wires the list listeners and shows the starting screen.
 * A child click maps the group title and child label either to a new activity or to a screen URI,
 * and updateContent turns that URI into a fragment transaction. The field uri is the state shared
 * by click handling, updateContent and onBackPressed. Before leaving the home screen, the home
 * fragment's static animTimer is stopped when background links were found.
 */
package gr.garrinia.telesilla;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import shared.ui.actionscontentview.ActionsContentView;

public class SideMenuFragmentActivity extends FragmentActivity {

	/**
	 * Each screen URI is copied from its fragment's constant; onBackPressed compares uri to
	 * homeUri by reference, which works because uri is only ever assigned from these fields.
	 */
	private Uri homeUri = HomeFragment.HOME_URI;
	private Uri accomodUri = AccomodationFragment.ACCOMOD_URI;
	private Uri hotelinformUri = HotelInformationFragment.HOTELINFORMATION_URI;
	private Uri contactUri = ContactFragment.CONTACT_URI;
	private Uri offersUri = OffersFragment.OFFERS_URI;
	private Uri socialUri = SocialFragment.SOCIAL_URI;
	private Uri bookingUri = BookingFragment.BOOKING_URI;
	private Uri activitiesUri = ActivitiesFragment.ACTIVITIES_URI;
	private Uri facilitiesUri = FacilitiesFragment.FACILITIES_URI;
	private Uri weatherUri = WeatherFragment.WEATHER_URI;
	private Uri reservationUri = ReservationFormFragment.RESERVATION_URI;
	private ActionsContentView viewActionsContentView;

	/**
	 * The one support fragment manager used for every lookup and transaction on the content
	 * container.
	 */
	final FragmentManager fm = getSupportFragmentManager();
	/**
	 * Tag of the fragment chosen by the latest updateContent call; fragments are added under it so
	 * a later findFragmentByTag can find them again.
	 */
	String tag;
    /**
     * Number of background image links from HotelService; when zero, the home animation timer is
     * never touched.
     */
    int bgcount;
    
	/**
	 * Static fields, reachable without an instance; alertMessage comes from the launching intent,
	 * and the social and booking pairs are filled on each click in those groups.
	 */
	public static String alertMessage;
	public static String bookingtext;
	public static String socialtext;
	public static String bookingurl;
	public static String socialurl;
	
	/**
	 * Groups in display order: the hotel group first, then each of the other five only when
	 * HotelService returned one.
	 */
	ArrayList<Parent> mainmenu;
	Parent hotelmenu;
	Parent accomodmenu;
	Parent socialmenu;
	Parent bookingmenu;
	Parent activitiesmenu;
	Parent facilitiesmenu;
	
	/**
	 * uri is the screen last requested; currentFragment is what updateContent shows now, and
	 * oldFragment holds the one it replaced.
	 */
	FragmentTransaction tr;
	Uri uri;
	Fragment currentFragment;
	Fragment oldFragment;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.side_menu);
		
		// Null when the launching intent carries no such extra.
		alertMessage = getIntent().getStringExtra("alertMessage");
		
		viewActionsContentView = (ActionsContentView)findViewById(R.id.actionsContentView);//assign ActionsContentView UI Component
		viewActionsContentView.setSwipingType(0);
		viewActionsContentView.setActionsSpacingWidth(0);//set Actions Space Width
        viewActionsContentView.setFadeType(2);
        viewActionsContentView.setFadeValue(128);
        viewActionsContentView.setShadowWidth(8);
		
		HotelService.getHotelInfo();
		HotelService.getAccomodationMenu();
		hotelmenu = HotelService.getMenuHeaderLang();
		accomodmenu = HotelService.getAccomodationMenu();
		socialmenu = HotelService.getSocialNetworks();
		bookingmenu = HotelService.getBooking();
		activitiesmenu = HotelService.getActivitiesMenu();
		facilitiesmenu = HotelService.getFacilitiesMenu();
		
		mainmenu = new ArrayList<Parent>();
		// A null title, or one equal to this literal, is replaced with the app name; the click
		// handler applies the same rule to hi_name, so the group title and the name it is compared
		// with stay equal.
		if (hotelmenu.getTitle() == null || hotelmenu.getTitle().equals("take3dsenglish")) {
			hotelmenu.setTitle(getResources().getString(R.string.app_name));
		}
		// The hotel group is always first, so expandGroup(0) below always opens it.
		mainmenu.add(hotelmenu);
		
		// Optional groups are skipped when null, so their positions vary; the click handler
		// therefore identifies a group by its title, not its index.
		if(accomodmenu != null) {
			mainmenu.add(accomodmenu);
		}
		
		if(socialmenu != null) {
			mainmenu.add(socialmenu);
		}
		
		if(bookingmenu != null) {
			mainmenu.add(bookingmenu);
		}
		
	    if(activitiesmenu != null) {		
			mainmenu.add(activitiesmenu);
	    }
	    
	    if(facilitiesmenu != null) {		
			mainmenu.add(facilitiesmenu);
	    }
		
		final ExpandableListView expandableList = (ExpandableListView) findViewById(R.id.expandable_list);
	        
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        Drawable d = getResources().getDrawable(R.drawable.menu_indicator_selector);
        expandableList.setGroupIndicator(d);
        // Indicator bounds are measured back from the right edge. With a 1080-pixel width and
        // density 2.0, GetDipsFromPixel gives 220 and 120, so the indicator spans x 860 to 960.
        expandableList.setIndicatorBounds(width - GetDipsFromPixel(110), width - GetDipsFromPixel(60));	//To position indicators properly (Can edit the value to fit all screen sizes
        expandableList.setAdapter(new SideMenuAdapter(this, mainmenu));
        expandableList.expandGroup(0);
        // Collapsing every other group keeps at most one group open; the count comes from the
        // adapter's static mParent list rather than mainmenu.
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                    int len = SideMenuAdapter.mParent.size();
                    for( int i = 0; i < len; i++ ) {
                            if( i != groupPosition )
                                    expandableList.collapseGroup( i );
                    }
            }
	    });
        
        // Only the length is kept; it decides, here and in onDestroy, whether the home animation
        // timer is stopped.
        String[] imageHolder = HotelService.getBgLink();
        
		bgcount = imageHolder.length;
		
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group is matched by its title against HotelService labels; a title that
				// matches none leaves uri unchanged, so updateContent reapplies the previous
				// screen.
				String parentTitle = SideMenuAdapter.mParent.get(groupPosition).getTitle();
				
				String hi_name;
				
				if(HotelService.hi_name == null || HotelService.hi_name.equals("take3dsenglish")) {
		        	hi_name = getResources().getString(R.string.app_name);
		        }
		        else {
		        	hi_name = HotelService.hi_name;
		        }
				
				if (parentTitle.equals(hi_name)) {
					ArrayList<String> home = SideMenuAdapter.mParent.get(groupPosition).getArrayChildren();
					// Children of the hotel group are matched by label; this first test uses a
					// fixed English string, while the rest use HotelService labels.
					if (home.get(childPosition).equals("Language Selection")) {
						// Each branch that leaves the home screen first purges and cancels the
						// home fragment's static timer, but only when background links exist; the
						// home branch alone leaves it running.
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						// Branches that open another activity finish this one first; uri is not
						// changed, so updateContent and showContent below still run with the
						// previous value.
						Intent i = new Intent(SideMenuFragmentActivity.this, RootUiFragmentActivity.class);
						finish();
				        startActivity(i);
					}
					else if (home.get(childPosition).equals(HotelService.men_hotelselection)) {
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						Intent i = new Intent(SideMenuFragmentActivity.this, HotelListActivity.class);
						finish();
				        startActivity(i);
					}
					else if (home.get(childPosition).equals(HotelService.men_home)) {
						uri = homeUri;
					}
					else if (home.get(childPosition).equals(HotelService.men_hotelinformation)) {
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						uri = hotelinformUri;
					}
					else if (home.get(childPosition).equals(HotelService.men_findus)) {
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						Intent i = new Intent(SideMenuFragmentActivity.this, FindusActivity.class);
						finish();
						startActivity(i);
					}
					else if (home.get(childPosition).equals(HotelService.men_contactus)) {
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						uri = contactUri;
					}
					else if (home.get(childPosition).equals(HotelService.men_photogallery)) {
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						Intent i = new Intent(SideMenuFragmentActivity.this, PhotoGalleryActivity.class);
						finish();
				        startActivity(i);
					}
					else if (home.get(childPosition).equals(HotelService.men_pois)) {
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						
						Intent i = new Intent(SideMenuFragmentActivity.this, POISActivity.class);
						finish();
						startActivity(i);
					}
					else if (home.get(childPosition).equals(HotelService.men_specialoffers)) {	
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						uri = offersUri;
					}
					
					else if (home.get(childPosition).equals(HotelService.men_weather)) {	
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						uri = weatherUri;
					}
					
					else if (home.get(childPosition).equals(HotelService.men_reservationform)) {	
						if(bgcount > 0) {
							HomeFragment.animTimer.purge();
							HomeFragment.animTimer.cancel();
						}
						uri = reservationUri;
					}
				}
				
				else if (parentTitle.equals(HotelService.men_accomodation)) {
					if(bgcount > 0) {
						HomeFragment.animTimer.purge();
						HomeFragment.animTimer.cancel();
					}
					
					// Adding the Child Id to Hotel Service
					String[] room = HotelService.getRoomIds();
					// childPosition indexes the room ID array directly, so that array must list
					// rooms in the same order as this group's children; the chosen ID is stored in
					// HotelService before the accommodation fragment is created.
					String roomSelected = room[childPosition];
					HotelService.setRoomIdChoice(roomSelected);
					
					uri = accomodUri;
				}
				
				else if (parentTitle.equals(HotelService.men_socialnetworks)) {
					if(bgcount > 0) {
						HomeFragment.animTimer.purge();
						HomeFragment.animTimer.cancel();
					}
					
					// soc_name and soc_sociallink are parallel arrays read at the same child
					// position; the pair is published through this class's static fields.
					socialtext = HotelService.soc_name[childPosition];
					socialurl = HotelService.soc_sociallink[childPosition];
					
					uri = socialUri;
				}
				
				else if (parentTitle.equals(HotelService.men_booking)) {
					if(bgcount > 0) {
						HomeFragment.animTimer.purge();
						HomeFragment.animTimer.cancel();
					}
					
					// The same parallel-array lookup as the social group, here for booking name
					// and link.
					bookingtext = HotelService.boo_name[childPosition];
					bookingurl = HotelService.boo_bookinglink[childPosition];
					
					uri = bookingUri;
				}
				
				else if (parentTitle.equals(HotelService.men_activities)) {
					if(bgcount > 0) {
						HomeFragment.animTimer.purge();
						HomeFragment.animTimer.cancel();
					}
					
					// Adding the Child Id to Hotel Service
					String[] activity = HotelService.getActivityIds();
					// As with rooms, the child position indexes the activity ID array.
					String activitySelected = activity[childPosition];
					HotelService.setActivityChoice(activitySelected);
					
					uri = activitiesUri;
				}
				
				else if (parentTitle.equals(HotelService.men_facilities)) {
					if(bgcount > 0) {
						HomeFragment.animTimer.purge();
						HomeFragment.animTimer.cancel();
					}
					
					// Adding the Child Id to Hotel Service
					String[] facility = HotelService.getFacilityIds();
					// As with rooms, the child position indexes the facility ID array.
					String facilitySelected = facility[childPosition];
					HotelService.setFacilityChoice(facilitySelected);
					
					uri = facilitiesUri;
				}
				
				// Runs for every click, then slides the menu away; returning true marks the click
				// as handled.
				updateContent(uri);
				
				viewActionsContentView.showContent();
				return true;
			}
		});
		
		
		// After a rotation the manager has restored the screen shown before, and it stays.
		currentFragment = fm.findFragmentById(R.id.content);
		// A fresh start, or a restored home fragment, selects home; any other restored fragment
		// leaves uri null, and for null updateContent returns without committing anything.
		if (currentFragment == null || currentFragment instanceof HomeFragment) {
			uri = homeUri;
		}
		updateContent(uri);
		
		viewActionsContentView.showContent();//set ActivityContent to be Shown not Actions Layout
		
    }
	
	/**
	 * Toggles between menu and content; the public single-View signature is the form a layout
	 * onClick attribute calls.
	 */
	public void onActionsButtonClick(View view) {
		if(viewActionsContentView.isActionsShown()){
			viewActionsContentView.showContent();//set ActivityContent to be shown, if it is not shown
		}else{
			viewActionsContentView.showActions();//set Actions Layout to be shown, if it is not shown
		}
	}
	
	@Override
	public void onBackPressed() {
			// Back from any screen other than home returns to home, and back on home finishes the
			// activity. A null uri after a restore counts as not home.
			if (uri != homeUri) {
				uri = homeUri;
				
				updateContent(uri);
				
				viewActionsContentView.showContent();

			} else {
				finish();
			}
	}
	
	/**
	 * Resolves the URI to a fragment and commits one transaction. Home, hotel information,
	 * contact, offers, weather and reservation fragments are reused by tag when the manager still
	 * holds them; accommodation, social, booking, activities and facilities are always created
	 * anew. An unknown or null URI returns before anything is committed, leaving currentFragment
	 * as it was.
	 */
	public void updateContent(Uri uri) {
		// Remembers the fragment being replaced; on the first call it is null, so the new fragment
		// is just added.
		if(currentFragment != null) {
			oldFragment = currentFragment;
		}
		
		tr = fm.beginTransaction();
		
		if (HomeFragment.HOME_URI.equals(uri)) {
				tag = HomeFragment.TAG;
			
				HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag(tag);
				
				if (homeFragment != null) {
					currentFragment = homeFragment;
				} else {
					currentFragment = new HomeFragment();
				}
		} else if (AccomodationFragment.ACCOMOD_URI.equals(uri)) {
				tag = AccomodationFragment.TAG;
				
				currentFragment = new AccomodationFragment();
		}
		
		else if (HotelInformationFragment.HOTELINFORMATION_URI.equals(uri)) {
				tag = HotelInformationFragment.TAG;
							
				HotelInformationFragment hotelinformFragment = (HotelInformationFragment) fm.findFragmentByTag(tag);
				
				if (hotelinformFragment != null) {
					currentFragment = hotelinformFragment;
				} else {
					currentFragment = new HotelInformationFragment();
				}
		}
		
		else if (ContactFragment.CONTACT_URI.equals(uri)) {
				tag = ContactFragment.TAG;
				
				ContactFragment contactFragment = (ContactFragment) fm.findFragmentByTag(tag);
				
				if (contactFragment != null) {
					currentFragment = contactFragment;
				} else {
					currentFragment = new ContactFragment();
				}
		} 
		
		else if (OffersFragment.OFFERS_URI.equals(uri)) {
				tag = OffersFragment.TAG;
				
				OffersFragment offersFragment = (OffersFragment) fm.findFragmentByTag(tag);
				
				if (offersFragment != null) {
					currentFragment = offersFragment;
				} else {
					currentFragment = new OffersFragment();
				}
		}
		
		else if (WeatherFragment.WEATHER_URI.equals(uri)) {
				tag = WeatherFragment.TAG;
				
				WeatherFragment weatherFragment = (WeatherFragment) fm.findFragmentByTag(tag);
				
				if (weatherFragment != null) {
					currentFragment = weatherFragment;
				} else {
					currentFragment = new WeatherFragment();
				}
		}
		
		else if (ReservationFormFragment.RESERVATION_URI.equals(uri)) {
				tag = ReservationFormFragment.TAG;
				
				ReservationFormFragment reservationFragment = (ReservationFormFragment) fm.findFragmentByTag(tag);
				
				if (reservationFragment != null) {
					currentFragment = reservationFragment;
				} else {
					currentFragment = new ReservationFormFragment();
				}
		} else if (SocialFragment.SOCIAL_URI.equals(uri)) {
				tag = SocialFragment.TAG;

				currentFragment = new SocialFragment();
		} else if (BookingFragment.BOOKING_URI.equals(uri)) {
				tag = BookingFragment.TAG;
				
				currentFragment = new BookingFragment();
		}  else if (ActivitiesFragment.ACTIVITIES_URI.equals(uri)) {
				tag = ActivitiesFragment.TAG;
						
				currentFragment = new ActivitiesFragment();
		} else if (FacilitiesFragment.FACILITIES_URI.equals(uri)) {
			tag = FacilitiesFragment.TAG;
					
			currentFragment = new FacilitiesFragment();
		}
		else {
			return;
		}
		
		// An already added fragment is only shown; otherwise the previous fragment is removed and
		// the new one is added under tag into R.id.content.
		if (currentFragment.isAdded()) {
			tr.show(currentFragment);
		} else if (oldFragment != null) {
			tr.remove(oldFragment).add(R.id.content, currentFragment, tag);
		} else {
			tr.add(R.id.content, currentFragment, tag);
		}
		tr.commit();
	}
	
	/**
	 * Multiplies by the screen density and rounds to nearest: 60 at density 1.5 gives 90.5, which
	 * the cast turns into 90.
	 */
	public int GetDipsFromPixel(float pixels) {
	    // Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);
	}
	
	public void hidePd() {
		runOnUiThread(new Runnable()
		{
	        @Override
	        public void run() {
	        	
	        }
	      });
	}
	
	@Override
	protected void onDestroy() {
		// Stops the home animation timer under the same bgcount condition used by the click
		// branches, before the framework teardown.
		if(bgcount > 0) {
			HomeFragment.animTimer.purge();
			HomeFragment.animTimer.cancel();
		}
		super.onDestroy();
		
	}
}
