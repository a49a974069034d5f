/*
 * Robolectric tests of the ad strip: each starts the app on a fresh copy of the hotel sample and
 * drives it through AppHost to a screen. They then check which strip shows, what a tap on an
 * in-app ad opens and which requests the server recorded. Editing appinfo.json before the start
 * switches between AdMob, in-app ads and no ads.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

import hotelserver.HotelServer;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the ad strip of the screens: AdMob banner, in-app ads and their click, or nothing. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private Path data;
	private HotelServer server;

	@Before
	public void serveSample() throws Exception {
		// A fresh copy per test, so an edit to appinfo.json in one test never reaches another.
		data = AppHost.serveSample("hotel");
		server = AppHost.serve(data);
		// Drops the requests of earlier tests, so the counts below cover this test only.
		server.clearRecorded();
	}

	@After
	public void closeScreens() {
		// Destroys this test's screens, so their slideshow timers don't run into the next test.
		AppHost.closeScreens();
	}

	/** From the program's start to the side menu in English, then its Contact Us. */
	private static SideMenuFragmentActivity contactUs() throws Exception {
		SideMenuFragmentActivity side = AppHost.enter();
		AppHost.choose(side, "Contact Us");
		return side;
	}

	@Test
	public void inAppAdClickPostsItsLinkAndOpensIt() throws Exception {
		SideMenuFragmentActivity side = AppHost.enter();
		AppHost.choose(side, "Scuba Diving");
		ImageButton ad = side.findViewById(R.id.inappadv_btn);
		assertEquals(View.VISIBLE, side.findViewById(R.id.inappadv_layout).getVisibility());
		// the slideshow's first turn shows the second ad
		assertTrue(AppHost.await(() -> ad.getDrawable() instanceof BitmapDrawable, 5000));

		ad.performClick();

		Intent opened = AppHost.nextStartedActivity(5000);
		// The ad's link in the sample data; both the opened page and the posted adv_id must equal
		// it.
		String link = "http://www.example.com/boat-trips";
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getDataString());
		// Exactly one click request, carrying these parameters in this order.
		assertEquals("[/hotelClick.php {application_id=1, adv_id=" + link + ", give_permission=telesilla-guide-2013}]",
				server.recorded().stream().filter(r -> r.path().equals("/hotelClick.php")).toList().toString());
	}

	@Test
	public void slowClickPostsStillOpenTheTappedAdAfterTheSlideshowTurnsAndTheScreenCloses() throws Exception {
		SideMenuFragmentActivity side = AppHost.enter();
		AppHost.choose(side, "Scuba Diving");
		ImageButton ad = side.findViewById(R.id.inappadv_btn);
		assertTrue(AppHost.await(() -> ad.getDrawable() instanceof BitmapDrawable, 5000));
		Object shown = ad.getDrawable();
		// The server answers no click request until released, so the taps below stay pending while
		// the screen changes.
		server.holdClicks();
		try {
			ad.performClick();
			ad.performClick();
			// Waits for the slideshow to replace the tapped image, proving it turned before the
			// posts came back.
			assertTrue(AppHost.await(() -> ad.getDrawable() != shown, 8000));
			AppHost.choose(side, "Contact Us");
		} finally {
			// Released in finally, so a failed assertion above does not leave the server holding
			// requests for the next test.
			server.releaseClicks();
		}

		String link = "http://www.example.com/boat-trips";
		// One opened page per tap, both for the ad that was tapped rather than the one shown
		// later.
		for (int click = 0; click < 2; click++) {
			assertEquals(link, AppHost.nextStartedActivity(5000).getDataString());
		}
		assertEquals(2, server.recorded().stream().filter(r -> link.equals(r.params().get("adv_id"))).count());
	}

	@Test
	public void adMobEnabledAddsTheBannerWithThePublisherId() throws Exception {
		// Flips the sample's setting before the start, so the sync stores AdMob as enabled.
		AppHost.edit(data.resolve("appinfo.json"), "\"enableadmob\": \"no\"", "\"enableadmob\": \"yes\"");
		Activity side = contactUs();

		ViewGroup strip = side.findViewById(R.id.admob_layout);
		assertEquals(View.VISIBLE, strip.getVisibility());
		AdView banner = (AdView) strip.getChildAt(0);
		// The publisher id stored by the sync reaches the banner unchanged.
		assertEquals("a1500000000000001", banner.getAdUnitId());
		assertTrue(banner.getLoadedRequest() != null);
		assertEquals(View.GONE, side.findViewById(R.id.inappadv_layout).getVisibility());
	}

	@Test
	public void neitherAdMobNorInAppAdsHidesTheStrip() throws Exception {
		// Empties the in-app ads and renames the old list, so the JSON stays valid and the ads are
		// gone.
		AppHost.edit(data.resolve("appinfo.json"), "\"inappads\": [", "\"inappads\": [], \"old_inappads\": [");
		// The map screen opened below gets this last known position.
		AppHost.position(37.5678, 22.8011);
		SideMenuFragmentActivity side = contactUs();
		assertEquals(View.GONE, side.findViewById(R.id.admob_layout).getVisibility());
		assertEquals(View.GONE, side.findViewById(R.id.inappadv_layout).getVisibility());

		// the map screens' strip is shown by their layout until the code hides it
		AppHost.choose(side, "Points of Interest");
		// Robolectric only records the start, so the host creates the map activity from its
		// intent.
		Activity pois = AppHost.open(AppHost.nextStartedActivity(5000)).get();
		assertEquals(View.GONE, pois.findViewById(R.id.admob_layout).getVisibility());
		assertEquals(View.GONE, pois.findViewById(R.id.inappadv_layout).getVisibility());
	}
}
