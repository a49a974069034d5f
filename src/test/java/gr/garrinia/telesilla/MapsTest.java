/*
 * Drives the Find Us and Points of Interest map screens under Robolectric against the sample hotel
 * data. It checks the markers, icons, route polyline and camera target, and the directions page
 * each marker opens. A test may first set a device position through AppHost, then reach a screen
 * from the side menu with open or screen and pull its GoogleMap from the SupportMapFragment. The
 * directions helper clicks an info window, follows the started intent into the web page and
 * presses back to see which map screen returns. Markers are compared as "title lat,lng" strings,
 * so the order in which a screen adds markers is part of every assertion.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 10: Find Us and Points of Interest on the map, and their directions pages. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	private static final LatLng DEVICE = new LatLng(37.9838, 23.7275);
	/**
	 * The hotel's coordinates in the sample data; both map screens center the camera here when the
	 * hotel has a position.
	 */
	private static final LatLng HOTEL = new LatLng(37.5673, 22.8015);

	/**
	 * Folder of the served sample files, which tests edit in place before opening a screen so the
	 * app reads the changed data.
	 */
	private Path data;

	@Before
	public void serveSample() throws Exception {
		// Runs before each test, so every test starts from unedited sample data.
		data = AppHost.serveSample("hotel");
	}

	/** Taps a child of the side menu and opens the screen it starts. */
	private static Activity screen(SideMenuFragmentActivity menu, String item) throws Exception {
		AppHost.choose(menu, item);
		// Waits up to five seconds for the activity the menu item started, then opens that intent
		// and returns its activity.
		return AppHost.open(AppHost.nextStartedActivity(5000)).get();
	}

	/** From the program's start to the side menu in English, then to the screen of this child. */
	private static Activity open(String item) throws Exception {
		return screen(AppHost.enter(), item);
	}

	private static File image(String name) {
		return new File(AppHost.app().getFilesDir(), name);
	}

	private static GoogleMap map(Activity screen) {
		// Reaches the map through the fragment with id map; the cast to FragmentActivity means
		// only support-library screens can be passed.
		return ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Returns the first marker with exactly this title, so a missing marker fails with an
	 * assertion error that names the title.
	 */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			// For the hotel this yields "<title> 37.5673,22.8015"; coordinates print as
			// Double.toString, so expected strings must match that form.
			titles.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
		}
		return titles;
	}

	private static boolean icon(Marker marker, Bitmap expected) {
		// Bitmap.sameAs compares size, configuration and pixels, so the expected icon must be
		// decoded the same way the screen decoded it.
		return marker.getIcon().getBitmap().sameAs(expected);
	}

	private static Bitmap resource(int id) {
		return BitmapFactory.decodeResource(AppHost.app().getResources(), id);
	}

	/** The directions page that an info-window click opened, and the map screen its back opens. */
	private static void directions(GoogleMap map, Marker marker, Class<?> page, String path, Class<?> back) throws Exception {
		// performInfoWindowClick must report true, meaning the screen set a listener that handled
		// the click.
		assertTrue(map.performInfoWindowClick(marker));
		Intent intent = AppHost.nextStartedActivity(1000);
		assertEquals(page.getName(), intent.getComponent().getClassName());
		assertEquals(path, intent.getStringExtra("mapPath"));
		Activity shown = AppHost.open(intent).get();
		// The page must load exactly the mapPath it received.
		assertEquals(path, shadowOf((WebView) shown.findViewById(R.id.map_webview)).getLastLoadedUrl());
		shown.onBackPressed();
		// Back from the directions page must start the given map screen rather than only
		// finishing.
		assertEquals(back.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
	}

	@Test
	public void findUsDrawsTheHotelTheDeviceAndTheRouteAndOpensDirections() throws Exception {
		// Set before the screen opens, so its first location read already sees the device.
		AppHost.position(DEVICE.latitude, DEVICE.longitude);
		Activity findUs = open("Find Us");
		GoogleMap map = map(findUs);

		// The route arrives asynchronously, so the test waits up to ten seconds for the single
		// polyline before checking anything else.
		assertTrue(AppHost.await(() -> map.getPolylines().size() == 1, 10000));
		assertEquals(Arrays.asList("Telesilla Bay Hotel 37.5673,22.8015", "I am here 37.9838,23.7275"), titles(map));
		assertTrue(icon(marker(map, "Telesilla Bay Hotel"), resource(R.drawable.homepoi)));
		// the stand-in's dog-leg route from the device to the hotel
		assertEquals(Arrays.asList(DEVICE, new LatLng(37.77555, 23.7275), new LatLng(37.77555, 22.8015), HOTEL),
				map.getPolylines().get(0).getPoints());
		// The polyline checked above bends at latitude 37.77555, the mean of 37.9838 and 37.5673,
		// first at the device's longitude and then at the hotel's; the camera ends on the hotel,
		// not on the device.
		assertEquals(HOTEL, map.getCameraTarget());

		// The path names the hotel as destination and the device as start, each as a "(lat,lng)"
		// pair.
		directions(map, marker(map, "Telesilla Bay Hotel"), WebViewMapFindusActivity.class,
				"http://maps.google.com/maps?daddr=(37.5673,22.8015)&saddr=(37.9838,23.7275)", FindusActivity.class);
	}

	@Test
	public void findUsWithoutAPositionAsksNoRouteAndLeavesTheStartToTheDirectionsPage() throws Exception {
		// No position was set, so the screen has only the hotel to place.
		Activity findUs = open("Find Us");
		GoogleMap map = map(findUs);
		// The condition is never true, so this waits the full second, giving any route request
		// time to show before the test asserts that none did.
		AppHost.await(() -> false, 1000);

		assertEquals(Arrays.asList("Telesilla Bay Hotel 37.5673,22.8015"), titles(map));
		assertEquals(0, map.getPolylines().size());
		// The hotel is the only marker, at index 0, and the path carries only the destination.
		assertTrue(map.performInfoWindowClick(map.getMarkers().get(0)));
		assertEquals("http://maps.google.com/maps?daddr=(37.5673,22.8015)",
				AppHost.nextStartedActivity(1000).getStringExtra("mapPath"));
	}

	@Test
	public void findUsOfflineDrawsNoRouteAndSaysWhy() throws Exception {
		AppHost.position(DEVICE.latitude, DEVICE.longitude);
		// The menu is reached while online; only the Find Us screen, opened after going offline,
		// sees no network.
		SideMenuFragmentActivity menu = AppHost.enter();
		AppHost.offline();
		GoogleMap map = map(screen(menu, "Find Us"));

		// The toast comes from the route attempt, which can finish after the screen opens.
		assertTrue(AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("For this function the app requires internet access", ShadowToast.getTextOfLatestToast());
		assertEquals(0, map.getPolylines().size());
	}

	@Test
	public void pointsOfInterestShowEachPlaceWithItsCategoryIconAndOpenDirections() throws Exception {
		AppHost.position(DEVICE.latitude, DEVICE.longitude);
		GoogleMap map = map(open("Points of Interest"));

		// The device comes first, then the places in sample order, and the hotel last.
		assertEquals(Arrays.asList("I am here 37.9838,23.7275", "Arvanitia Beach 37.5625,22.8027", "Palamidi Fortress 37.5617,22.8081",
				"Archaeological Museum 37.5668,22.7997", "Telesilla Bay Hotel 37.5673,22.8015"), titles(map));
		// Category icons are files the app stored in its files directory, decoded here for
		// comparison; only the hotel uses the bundled resource.
		Bitmap beach = BitmapFactory.decodeFile(image("poi-cat-beach.png").getPath());
		Bitmap sights = BitmapFactory.decodeFile(image("poi-cat-sights.png").getPath());
		assertTrue(icon(marker(map, "Arvanitia Beach"), beach));
		assertTrue(icon(marker(map, "Palamidi Fortress"), sights));
		assertTrue(icon(marker(map, "Archaeological Museum"), sights));
		assertTrue(icon(marker(map, "Telesilla Bay Hotel"), resource(R.drawable.homepoi)));
		assertEquals(HOTEL, map.getCameraTarget());

		// Points of Interest opens a different directions activity from Find Us, and back from it
		// returns to POISActivity.
		directions(map, marker(map, "Palamidi Fortress"), WebViewMapActivity.class,
				"http://maps.google.com/maps?daddr=(37.5617,22.8081)&saddr=(37.9838,23.7275)", POISActivity.class);
	}

	@Test
	public void pointsOfInterestWithoutAPositionLeaveTheStartToTheDirectionsPage() throws Exception {
		GoogleMap map = map(open("Points of Interest"));

		// With no position set, the path holds only the destination.
		assertTrue(map.performInfoWindowClick(marker(map, "Palamidi Fortress")));
		assertEquals("http://maps.google.com/maps?daddr=(37.5617,22.8081)",
				AppHost.nextStartedActivity(1000).getStringExtra("mapPath"));
	}

	@Test
	public void leavingFindUsWhileTheRouteLoadsClosesItsDialog() throws Exception {
		AppHost.position(DEVICE.latitude, DEVICE.longitude);
		SideMenuFragmentActivity menu = AppHost.enter();
		List<Runnable> loading = new ArrayList<Runnable>();
		// Holds every AsyncTask runnable in a list instead of running it, so the route load is
		// still pending while its dialog shows.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		Activity findUs = screen(menu, "Find Us");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Back while loading; opening the next started screen lets the Find Us activity go through
		// its destroy.
		findUs.onBackPressed();
		AppHost.open(AppHost.nextStartedActivity(1000));
		assertTrue(findUs.isDestroyed());
		// The dialog must be dismissed along with the screen.
		assertFalse(dialog.isShowing());
		// The held tasks run only now, after the screen is gone, and idle lets their posted
		// results land; any exception there fails the test.
		loading.forEach(Runnable::run);
		AppHost.idle();
	}

	@Test
	public void placeOfACategoryWithoutIconGetsTheDefaultAndAHotelWithoutPositionNoMarker() throws Exception {
		// Moves the first place from category 1 to 7, which has no icon file, so its marker falls
		// back to the default drawable.
		AppHost.edit(data.resolve("pois.json"), "\"category_id\": \"1\"", "\"category_id\": \"7\"");
		// Replaces the hotel's latitude with text that is not a number, so the hotel gets no
		// marker.
		AppHost.edit(data.resolve("hotelinfo.json"), "\"latitude\": \"37.5673\"", "\"latitude\": \"take3dsenglish\"");
		AppHost.position(DEVICE.latitude, DEVICE.longitude);
		GoogleMap map = map(open("Points of Interest"));

		assertTrue(icon(marker(map, "Arvanitia Beach"), resource(R.drawable.defaultpoi)));
		// The device plus three places makes four markers, with no hotel.
		assertEquals(4, map.getMarkers().size());
		// With no hotel to center on, the camera targets the device at zoom 7.
		assertEquals(DEVICE, map.getCameraTarget());
		assertEquals(7f, map.getCameraZoom(), 0f);
	}
}
