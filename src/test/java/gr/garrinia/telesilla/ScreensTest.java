/*
 * Walks the hotel's content screens reached from the side menu, checking what each shows and which
 * intent each button starts. Most tests enter the menu with AppHost.enter and choose an item,
 * whose fragment fills the menu activity, then read text views by id. Screens that are activities
 * of their own are opened from the next started intent. Images are matched by the file path
 * Robolectric records on each decoded bitmap, and outgoing intents come from the application's
 * started-activity queue, unwrapped from a chooser where one is used. Some tests first edit a
 * sample file under data to cover missing or changed content.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7, 9, 11-16 and 18: the hotel's content screens, reached from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Sample folder served before each test; edits here change what the next screen loads.
	 */
	private Path data;
	/**
	 * The current test's menu activity; content chosen from it appears inside it.
	 */
	private SideMenuFragmentActivity menu;

	@Before
	public void serveSample() throws Exception {
		// Fresh sample data for every test.
		data = AppHost.serveSample("hotel");
	}

	private static File image(String name) {
		// The app's files directory, where downloaded images are stored; shows compares against
		// these paths.
		return new File(AppHost.app().getFilesDir(), name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shows(ImageView view, String file) {
		// The check passes when the bitmap's Robolectric description, which names the file it was
		// decoded from, contains the image's full path.
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return shadowOf(shown).getDescription().contains(image(file).getPath());
	}

	private static Intent started() {
		// Takes the next started intent off the application's queue, so each call sees a later
		// one; null when none was started.
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	private static String opened() {
		Intent intent = started();
		// For a call this gives the action followed by the tel: data.
		return intent.getAction() + " " + intent.getDataString();
	}

	/** The intent handed to the chooser, or the intent itself. */
	private static Intent inner(Intent intent) {
		// Email buttons wrap their intent in a chooser; unwrapping lets the same extras be read
		// either way.
		return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
	}

	@Test
	public void hotelInformationShowsTheHotelItsGalleryAndItsAddressOpensFindUs() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Hotel Information");

		// Hotel Information fills the menu activity itself, so its views are read from menu.
		assertEquals("Hotel Information", text(menu, R.id.txt_title));
		assertEquals("A family-run hotel on the seafront of Nafplio, a short walk from the old town.", text(menu, R.id.txt_hoteldescription));
		assertEquals("Services & Amenities\n\nFree Wi-Fi, breakfast buffet, airport transfer, 24-hour reception.", text(menu, R.id.txt_servicesamenities));
		// The badge still shows the three sample messages.
		assertEquals("3", text(menu, R.id.num_msg_txt));
		// Lets the gallery load before its image is checked.
		AppHost.idle();
		assertTrue(shows((ImageView) menu.findViewById(R.id.hotelgall), "hotel-gallery2.png"));

		// The address opens Find Us and finishes the menu activity.
		menu.findViewById(R.id.address).performClick();
		assertEquals(FindusActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void galleryLeftFurtherOnByAnEarlierScreenStartsOverAtItsFirstImage() throws Exception {
		// The static gallery position is left at 5, as if an earlier screen had advanced it.
		HotelInformationFragment.hiPositionCount = 5;
		menu = AppHost.enter();
		AppHost.choose(menu, "Hotel Information");
		// The screen must reset the position to 0 within eight seconds and show the first image.
		assertTrue(AppHost.await(() -> HotelInformationFragment.hiPositionCount == 0, 8000));
		assertTrue(shows((ImageView) menu.findViewById(R.id.hotelgall), "hotel-gallery1.png"));
	}

	@Test
	public void contactButtonsCallWriteAndBrowse() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Contact Us");

		// The address comes from hotelinfo.json.
		assertEquals("12 Bouboulinas Street, 21100 Nafplio, Greece", text(menu, R.id.address));
		menu.findViewById(R.id.phone).performClick();
		// Phone starts ACTION_CALL with the number as a tel: URI.
		assertEquals(Intent.ACTION_CALL + " tel:+30 27520 12345", opened());
		menu.findViewById(R.id.email).performClick();
		// Email goes through a chooser; the address sits in EXTRA_EMAIL of the inner intent.
		assertArrayEquals(new String[] {"info@telesilla-bay.example"}, inner(started()).getStringArrayExtra(Intent.EXTRA_EMAIL));
		menu.findViewById(R.id.website).performClick();
		assertEquals(Intent.ACTION_VIEW + " http://www.telesilla-bay.example/", opened());
	}

	@Test
	public void websiteWithoutASchemeOpensOverHttp() throws Exception {
		// Strips the scheme from the website in hotelinfo.json.
		AppHost.edit(data.resolve("hotelinfo.json"), "\"website\": \"http://", "\"website\": \"");
		menu = AppHost.enter();
		AppHost.choose(menu, "Contact Us");
		menu.findViewById(R.id.website).performClick();
		// The button puts the http scheme back, so the same address opens.
		assertEquals(Intent.ACTION_VIEW + " http://www.telesilla-bay.example/", opened());
	}

	@Test
	public void photoGalleryPagesThroughTheImagesAndReturnsToTheMenu() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Photo Gallery");
		// Photo Gallery is an activity of its own; choosing it finishes the menu.
		assertTrue(menu.isFinishing());
		PhotoGalleryActivity gallery = (PhotoGalleryActivity) AppHost.open(started()).get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);

		// The sample holds three gallery images.
		assertEquals(3, pager.getAdapter().getCount());
		// On page 0 the pager keeps pages 0 and 1, its default of one page on each side.
		assertEquals(Arrays.asList("gallery1.png", "gallery2.png"), pages(pager));
		// Jumps to the last page without animation; idle lets the pager lay out its new pages.
		pager.setCurrentItem(2, false);
		AppHost.idle();
		// On page 2 only pages 1 and 2 remain.
		assertEquals(Arrays.asList("gallery2.png", "gallery3.png"), pages(pager));

		// The side-menu button returns to the menu and finishes the gallery.
		gallery.findViewById(R.id.leftmenu).performClick();
		assertEquals(SideMenuFragmentActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(gallery.isFinishing());
	}

	/**
	 * Lists which gallery files the pager's children show, in file order rather than child order;
	 * a file shown by two children is listed twice.
	 */
	private static List<String> pages(ViewGroup pager) {
		List<String> shown = new ArrayList<String>();
		for (String file : new String[] {"gallery1.png", "gallery2.png", "gallery3.png"}) {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (shows((ImageView) pager.getChildAt(i), file)) {
					shown.add(file);
				}
			}
		}
		return shown;
	}

	@Test
	public void offerTitleOpensItsDescriptionAndItsExtraPage() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Special Offers");
		ListView list = (ListView) menu.findViewById(R.id.listView);
		// Offer titles in list order.
		assertEquals(Arrays.asList("Spa Week", "Early Booking"), Arrays.asList(list.getItemAtPosition(0).toString(), list.getItemAtPosition(1).toString()));

		// Tapping the first row starts OffersActivity for that offer.
		list.performItemClick(null, 0, 0);
		OffersActivity offer = (OffersActivity) AppHost.open(started()).get();
		assertEquals("Spa Week", text(offer, R.id.txt_title));
		assertEquals("Seven nights with breakfast and three spa treatments, 15% off.", text(offer, R.id.descrTxt));
		// The extra-page button reveals the web panel, which loads that offer's page from the
		// served sample.
		offer.findViewById(R.id.bookReadBtn).performClick();
		assertEquals(View.VISIBLE, offer.findViewById(R.id.mainRel).getVisibility());
		assertEquals("http://127.0.0.1:8642/pages/spa-week.html", shadowOf((WebView) offer.findViewById(R.id.offerWebview)).getLastLoadedUrl());
	}

	@Test
	public void offerWithoutATitleInTheLanguageLeavesTheOthersOpeningTheirOwn() throws Exception {
		// Replaces the first offer's title; after this the list holds only one row.
		AppHost.edit(data.resolve("offers.json"), "\"title\": \"Spa Week\"", "\"title\": \"take3dsenglish\"");
		menu = AppHost.enter();
		AppHost.choose(menu, "Special Offers");
		ListView list = (ListView) menu.findViewById(R.id.listView);
		assertEquals(1, list.getCount());

		// Position 0 is now the other offer, and its intent carries that offer's own title and
		// description.
		list.performItemClick(null, 0, 0);
		Intent offer = started();
		assertEquals("Early Booking", offer.getStringExtra("title"));
		assertEquals("Book before March and save 10% on any room.", offer.getStringExtra("hoteldescription"));
	}

	@Test
	public void roomShowsItsTextAndItsOwnGallery() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Junior Suite");

		assertEquals("Junior Suite", text(menu, R.id.txt_title));
		assertEquals("A suite with a sitting area and a private terrace.", text(menu, R.id.txt_accomod_description));
		// This room has no services text, so that view is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.txt_accomod_servicesamenities).getVisibility());
		// Lets the room gallery load before its image is checked.
		AppHost.idle();
		assertTrue(shows((ImageView) menu.findViewById(R.id.accomodgall), "room-suite-2.png"));
	}

	@Test
	public void socialNetworkPageStaysInTheWebView() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Instagram");

		assertEquals("Instagram", text(menu, R.id.txt_title));
		// The WebView is the first child of webview_lnr.
		WebView web = (WebView) ((ViewGroup) menu.findViewById(R.id.webview_lnr)).getChildAt(0);
		assertEquals("http://www.example.com/photos/telesilla-bay", shadowOf(web).getLastLoadedUrl());
		// shouldOverrideUrlLoading returns true and loads the link in the same WebView, so the
		// page stays in the app.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/photos/beach"));
		assertEquals("http://www.example.com/photos/beach", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void bookingPageOpensInTheWebView() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Travel agency");

		assertEquals("Travel agency", text(menu, R.id.txt_title));
		WebView web = (WebView) ((ViewGroup) menu.findViewById(R.id.webview_lnr)).getChildAt(0);
		// The booking page loads its address from the sample.
		assertEquals("http://www.example.com/hotels/telesilla-bay", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void activityShowsItsTextImageAndContactButtons() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Scuba Diving");

		assertEquals("Scuba Diving", text(menu, R.id.txt_title));
		assertEquals("Guided dives in the Argolic Gulf for beginners and experts.", text(menu, R.id.txt_activ_description));
		assertTrue(shows((ImageView) menu.findViewById(R.id.activgall), "activity-diving.png"));
		// The activity's email and phone buttons use its own contact details.
		menu.findViewById(R.id.emailAct).performClick();
		assertArrayEquals(new String[] {"diving@telesilla-bay.example"}, inner(started()).getStringArrayExtra(Intent.EXTRA_EMAIL));
		menu.findViewById(R.id.phoneAct).performClick();
		// Phone starts ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, started().getAction());
	}

	@Test
	public void facilityShowsItsTextImageAndContactButtons() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Spa");

		assertEquals("Spa", text(menu, R.id.txt_title));
		assertEquals("Massage, sauna and steam bath. Booking at the reception.", text(menu, R.id.txt_facil_description));
		assertTrue(shows((ImageView) menu.findViewById(R.id.facilgall), "facility-spa.png"));
		// The facility's email button uses the facility's own address.
		menu.findViewById(R.id.emailFac).performClick();
		assertArrayEquals(new String[] {"spa@telesilla-bay.example"}, inner(started()).getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void facilityWithoutADescriptionKeepsTheMenuOnTheRightFacilities() throws Exception {
		// Removes the Swimming Pool's description.
		AppHost.edit(data.resolve("facilities.json"), "\"Outdoor pool with sun loungers, open 8:00-20:00.\"", "\"take3dsenglish\"");
		menu = AppHost.enter();

		// Spa still opens its own content after another facility lost its description.
		AppHost.choose(menu, "Spa");
		assertEquals("Spa", text(menu, R.id.txt_title));
		AppHost.choose(menu, "Swimming Pool");
		// The pool opens too, with its description view hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.txt_facil_description).getVisibility());
	}

	@Test
	public void reservationFormNeedsTheRequiredFieldsThenMailsTheRequest() throws Exception {
		menu = AppHost.enter();
		AppHost.choose(menu, "Reservation Request");
		Spinner rooms = (Spinner) menu.findViewById(R.id.Room);
		// The room spinner lists the sample's rooms in order.
		assertEquals(Arrays.asList("Double Room with Sea View", "Junior Suite"), Arrays.asList(rooms.getItemAtPosition(0), rooms.getItemAtPosition(1)));
		((EditText) menu.findViewById(R.id.name_edt)).setText("Maria Papadopoulou");
		((EditText) menu.findViewById(R.id.email_edt)).setText("maria@example.com");

		// Phone is still empty, so the click only shows a toast and no mail starts.
		menu.findViewById(R.id.btn_form).performClick();
		assertEquals("Please fill all the required fields.", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		((EditText) menu.findViewById(R.id.phone_edt)).setText("6900000000");
		// Picks the second room.
		rooms.setSelection(1);
		((Spinner) menu.findViewById(R.id.adults)).setSelection(2);
		// Lets the spinners' selection listeners run before the form is read.
		AppHost.idle();
		menu.findViewById(R.id.btn_form).performClick();
		Intent mail = inner(started());
		// The request goes to the reservations address, through a chooser.
		assertArrayEquals(new String[] {"reservations@telesilla-bay.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String request = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body begins with name, email and phone, each followed by a blank line.
		assertTrue(request, request.startsWith("Name: Maria Papadopoulou\n\nEmail: maria@example.com\n\nPhone: 6900000000"));
		// Selecting index 2 of the adults spinner gives "Adults: 2"; children stay at 0.
		assertTrue(request, request.contains("Adults: 2\n\nChildren: 0"));
		// The body ends with the chosen room type.
		assertTrue(request, request.endsWith("Room Type: Junior Suite"));
	}
}
