/*
 * Drives the app under Robolectric from its launch screen through the hotel list, side menu and
 * home, against sample data served by AppHost, and checks what a guest would see. Each test first
 * serves a sample. It then calls start(), which closes screens finished earlier and brings the app
 * up to the launch screen. language() taps a flag, and next() creates whatever activity the app
 * started last, so each call to it must follow the click that starts that screen. tap() and find()
 * locate shown text in the view tree and click it as a user would. Static state in HotelService,
 * SideMenuAdapter and RootUiFragmentActivity is read and set directly to check choices carried
 * from one screen to the next.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shared.ui.actionscontentview.ActionsContentView;

/** Jobs 2-5 and 22: launch screen, hotel list, side menu, home, opening from a push. */
@RunWith(RobolectricTestRunner.class)
public class LaunchToHomeTest {

	/** Opens the screen the app started last. */
	private static Activity next() throws Exception {
		// Creates the activity from the intent the app started last, so it must come after the
		// click or tap that starts it.
		return AppHost.open(AppHost.nextStartedActivity(2000)).get();
	}

	/** The program's start, from the given intent, up to the launch screen; what finished is gone by then. */
	private static FragmentActivity start(Intent intent) throws Exception {
		// Without this, a second start in one test could be handed the launch screen left over
		// from the first.
		AppHost.closeFinished();
		return (FragmentActivity) AppHost.startToLaunchScreen(intent).get();
	}

	private static FragmentActivity start() throws Exception {
		// The plain launcher intent; the push test passes its own intent with extras through the
		// overload above.
		return start(new Intent(Intent.ACTION_MAIN).setClass(AppHost.app(), RootActivity.class));
	}

	/** Taps a language button of the launch screen and opens the screen it starts. */
	private static Activity language(Activity launch, int index) throws Exception {
		((ViewGroup) launch.findViewById(R.id.language)).getChildAt(index).performClick();
		return next();
	}

	/** Taps the shown view with this text as a guest would: a list row through its list. */
	private static void tap(Activity activity, String text) {
		// Lets pending work run first, so the view tree already holds the text to look for.
		AppHost.idle();
		View view = find(activity.getWindow().getDecorView(), text);
		View row = view;
		// Climbs from the matched text to the child directly under an AdapterView, if there is
		// one; for a plain button the climb ends at the window root and the else branch clicks the
		// text itself. When no shown view has the text, find returns null and this loop fails at
		// once, failing the test.
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			// A list row is clicked through performItemClick with its position and id, which is
			// what reaches the list's item listener.
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		AppHost.look();
	}

	/**
	 * Depth-first search in child order: the first shown TextView whose whole text equals the
	 * given one wins, so with duplicate labels the earlier one in the tree is tapped. Children of
	 * a hidden group are searched too, but isShown is false for them as well, so they never match.
	 */
	private static View find(View view, String text) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * True only for a BitmapDrawable that holds a bitmap; any other drawable, or none, counts as
	 * no image.
	 */
	private static boolean hasBitmap(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	/**
	 * The fragment now in the content container, which the side menu replaces as the guest
	 * chooses.
	 */
	private static Fragment content(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Runs the network sample through two starts in one test: the first downloads the images, and
	 * the second must find the flags and advert already on disk.
	 */
	@Test
	public void launchScreenDownloadsImagesTriesTheAdvertOnceTurnsSlidesShowsFlags() throws Exception {
		Path data = AppHost.serveSample("network");
		FragmentActivity launch = start();
		assertTrue(AppHost.downloaded());
		// Every file in the sample's images folder must have a file of the same name in the app's
		// files dir.
		try (Stream<Path> images = Files.list(data.resolve("images"))) {
			images.forEach(p -> assertTrue(p.toString(), new File(launch.getFilesDir(), p.getFileName().toString()).isFile()));
		}
		// With the network sample, the second flag leads to the hotel list.
		Activity hotels = language(launch, 1);
		tap(hotels, "Telesilla Bay Hotel");
		Activity side = next();
		tap(side, "Menu");
		tap(side, "Language Selection");
		FragmentActivity again = (FragmentActivity) next();
		// the advert, on disk by now, was tried when this run's launch screen first opened
		assertNull(again.getSupportFragmentManager().findFragmentById(R.id.rootUIfrag));
		// the slideshow shows both backgrounds in turn, however often the screen opened
		ImageView bg = again.findViewById(R.id.bg);
		Set<Integer> shown = new HashSet<Integer>();
		// Records the colour at one pixel each time a bitmap shows. Set.add returns false for a
		// repeat, so a repeated background keeps the wait going. Trace: colour A adds with size 1
		// and fails, A again fails on add, then B brings the size to 2 and the wait ends, so both
		// backgrounds were seen.
		assertTrue(AppHost.await(() -> hasBitmap(bg) && shown.add(((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(16, 16))
				&& shown.size() == 2, 14000));
		again.finish(); // the guest leaves, and starts the app again

		// The second start in the same run should show the advert stored by the first.
		FragmentActivity next = start();
		ViewGroup languages = next.findViewById(R.id.language);
		assertEquals(2, languages.getChildCount());
		assertTrue(hasBitmap((ImageButton) languages.getChildAt(0)) && hasBitmap((ImageButton) languages.getChildAt(1)));
		assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.rootUIfrag) instanceof StartUpAdvFragment);
		ImageView advert = next.findViewById(R.id.sua);
		assertTrue(advert.isShown() && hasBitmap(advert));
		assertTrue(AppHost.await(() -> !advert.isShown(), 7000));
	}

	@Test
	public void slideshowLeftPastItsEndByALongerListStartsAgain() throws Exception {
		AppHost.serveSample("hotel");
		// an earlier launch screen of this run turned a longer list of backgrounds this far
		RootUiFragmentActivity.bgPositionCount = 5;
		start();

		assertTrue(AppHost.await(() -> RootUiFragmentActivity.bgPositionCount == 0, 3000));
	}

	@Test
	public void oneLanguageShowsEnterAndOpensHotelOne() throws Exception {
		Path data = AppHost.serveSample("hotel");
		// Deletes the second language's entry, leaving a single language.
		AppHost.edit(data.resolve("languages.json"), ",\n  {\"online_id\": \"2\", \"modifiedAt\": \"1700000100\", \"language_code\": \"el\", \"image_link\": \"flag-el.png\"}", "");
		FragmentActivity launch = start();
		ViewGroup languages = launch.findViewById(R.id.language);
		assertEquals(1, languages.getChildCount());
		// With one language, the launch screen shows the enter drawable instead of a flag.
		assertEquals(R.drawable.enter, shadowOf(((ImageButton) languages.getChildAt(0)).getDrawable()).getCreatedFromResId());

		assertTrue(language(launch, 0) instanceof SideMenuFragmentActivity);
		// Choosing it goes straight to the side menu with language en and hotel 1, and Language
		// Selection is left out of the first group since there is nothing to choose.
		assertEquals(Arrays.asList("en", "1"), Arrays.asList(HotelService.usrlang, HotelService.usrhotelid));
		assertFalse(SideMenuAdapter.mParent.get(0).getArrayChildren().contains("Language Selection"));
		assertTrue(AppHost.downloaded());
	}

	@Test
	public void withoutLanguagesOrAdvertTheAlertClosesTheLaunchScreen() throws Exception {
		Path data = AppHost.serveSample("hotel");
		// An empty language list and an empty startupad array leave no flag to tap and no advert
		// fragment.
		Files.write(data.resolve("languages.json"), "[]".getBytes(StandardCharsets.UTF_8));
		AppHost.edit(data.resolve("appinfo.json"), "\"startupad\": [\"startup-ad.png\"]", "\"startupad\": []");
		FragmentActivity launch = start();
		assertNull(launch.getSupportFragmentManager().findFragmentById(R.id.rootUIfrag));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(alert).getMessage()).startsWith("Some functions of the application will be limited"));
		// Confirming the alert must finish the launch screen, as no screen can follow it.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(launch.isFinishing());
		assertTrue(AppHost.downloaded());
	}

	@Test
	public void networkHotelListOpensTheChosenHotelsSideMenu() throws Exception {
		AppHost.serveSample("network");
		FragmentActivity launch = start();
		Activity hotels = language(launch, 1);
		assertTrue(hotels instanceof HotelListActivity);
		assertEquals(3, ((HotelListActivity) hotels).getListView().getCount()); // the logo header and two hotels
		tap(hotels, "Telesilla Beach Studios");

		Activity side = next();
		assertTrue(side instanceof SideMenuFragmentActivity);
		// The second hotel row sets usrhotelid to 2 and titles the first menu group.
		assertEquals("2", HotelService.usrhotelid);
		assertEquals("Telesilla Beach Studios", SideMenuAdapter.mParent.get(0).getTitle());
		tap(side, "Menu");
		tap(side, "Our Hotels");
		assertTrue(next() instanceof HotelListActivity);
		assertTrue(AppHost.downloaded());
	}

	@Test
	public void sideMenuGroupsFromTheSampleRouteAChildAndBack() throws Exception {
		AppHost.serveSample("hotel");
		FragmentActivity launch = start();
		assertTrue(AppHost.downloaded());
		FragmentActivity side = (FragmentActivity) language(launch, 1);
		List<String> groups = new ArrayList<String>();
		// Each group is flattened to its title followed by its children's list, so one comparison
		// checks both the order and the content of the side menu.
		for (Parent p : SideMenuAdapter.mParent) {
			groups.add(p.getTitle() + p.getArrayChildren());
		}
		assertEquals(Arrays.asList(
				"Telesilla Bay Hotel[Language Selection, Home, Hotel Information, Find Us, Contact Us, Photo Gallery, "
						+ "Points of Interest, Special Offers, Weather, Reservation Request]",
				"Accommodation[Double Room with Sea View, Junior Suite]", "Social Networks[Facebook, Instagram]",
				"Book Online[Book direct, Travel agency]", "Activities[Scuba Diving, Hiking to Palamidi]",
				"Facilities[Swimming Pool, Spa]"), groups);
		ActionsContentView menu = side.findViewById(R.id.actionsContentView);
		assertTrue(content(side) instanceof HomeFragment);

		// Menu opens the actions panel; choosing a child closes it again and loads that child's
		// fragment.
		tap(side, "Menu");
		assertTrue(menu.isActionsShown());
		tap(side, "Telesilla Bay Hotel");
		tap(side, "Facilities");
		tap(side, "Spa");
		assertFalse(menu.isActionsShown());
		// The chosen facility's id is kept in the static HotelService.usrfacility.
		assertEquals("42", HotelService.usrfacility);
		assertTrue(content(side) instanceof FacilitiesFragment);
		assertTrue(side.getSupportFragmentManager().findFragmentByTag(FacilitiesFragment.TAG) instanceof FacilitiesFragment);

		// The first back returns from the facility fragment to home; only a back on home finishes
		// the activity.
		side.onBackPressed();
		AppHost.idle();
		assertTrue(content(side) instanceof HomeFragment);
		assertFalse(side.isFinishing());
		side.onBackPressed();
		assertTrue(side.isFinishing());
	}

	@Test
	public void turningThePhoneOnAMenuScreenShowsOneScreen() throws Exception {
		AppHost.serveSample("hotel");
		FragmentActivity launch = start();
		((ViewGroup) launch.findViewById(R.id.language)).getChildAt(1).performClick();
		ActivityController<? extends Activity> side = AppHost.open(AppHost.nextStartedActivity(2000));
		AppHost.choose((SideMenuFragmentActivity) side.get(), "Contact Us");

		// Recreating the activity, as on rotation, must not add a second view to the content
		// container: it keeps one child, still the contact screen.
		side.recreate();
		AppHost.idle();

		assertEquals(1, ((ViewGroup) side.get().findViewById(R.id.content)).getChildCount());
		assertTrue(content((FragmentActivity) side.get()) instanceof ContactFragment);
		assertTrue(AppHost.downloaded());
	}

	@Test
	public void homeShowsNoticeLogoBadgeCaptionAndGuardsThePushScreen() throws Exception {
		Path data = AppHost.serveSample("hotel");
		// the last image of the chain hangs until released, so home opens while it downloads
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The image name in social.json becomes a full URL pointing at that socket.
		AppHost.edit(data.resolve("social.json"), "\"social-instagram.png\"",
				"\"http://127.0.0.1:" + slow.getLocalPort() + "/social-instagram.png\"");
		FragmentActivity launch = start();
		// accept waits at most 20 s for the app's request; if none arrives, the timeout exception
		// fails the test.
		slow.setSoTimeout(20000);
		Socket hanging = slow.accept();
		FragmentActivity side = (FragmentActivity) language(launch, 1);
		TextView notice = side.findViewById(R.id.downloadImg);
		assertTrue(AppHost.await(() -> notice.isShown(), 3000));
		assertEquals("Downloading images... Please be patient.", notice.getText().toString());
		// Closing the accepted socket ends that download, so the chain can finish and the notice
		// can change.
		hanging.close();
		slow.close();
		assertTrue(AppHost.downloaded());
		assertTrue(AppHost.await(() -> notice.getText().toString().equals("Images Downloaded."), 3000));

		ImageView logo = side.findViewById(R.id.logoapp);
		assertTrue(hasBitmap(logo));
		assertEquals("3", ((TextView) side.findViewById(R.id.num_msg_txt)).getText().toString());
		TextView caption = side.findViewById(R.id.txt_caption);
		assertTrue(AppHost.await(() -> caption.isShown(), 4000));
		assertEquals("The pool terrace", caption.getText().toString());

		// Two tries with passwords that differ only in case. Exactly one is refused with a toast
		// and the other starts PushActivity, so the check is case-sensitive.
		for (String password : new String[] {"LetMeIn", "letmein"}) {
			for (int i = 0; i < 5; i++) {
				long now = SystemClock.uptimeMillis();
				// Five ACTION_DOWN events at (1,1) with no ACTION_UP are what open the password
				// dialog.
				logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Enter Password", String.valueOf(shadowOf(dialog).getTitle()));
			((EditText) shadowOf(dialog).getView()).setText(password);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idle();
		}
		assertEquals("Wrong credentials. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(PushActivity.class.getName(), AppHost.nextStartedActivity(0).getComponent().getClassName());
	}

	@Test
	public void pushAlertShowsOnHomeOnceAnEarlierSyncEnabledPush() throws Exception {
		AppHost.serveSample("hotel");
		// Two starts with the same push extra: the alert shows on home only in the second run,
		// after the first sync has recorded that push is enabled.
		for (int run = 0; run < 2; run++) {
			FragmentActivity launch = start(new Intent(Intent.ACTION_MAIN).setClass(AppHost.app(), RootActivity.class)
					.putExtra("com.parse.Data", "{\"alert\":\"Happy hour at the pool bar\"}"));
			assertTrue(AppHost.downloaded());
			// Clears recorded dialogs, so an alert from the launch screen or the earlier run is
			// not mistaken for this one.
			ShadowAlertDialog.reset();
			Activity side = language(launch, 1);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// the first start only learns that push is enabled
			assertEquals(run == 1, alert != null && alert.isShowing()
					&& "Happy hour at the pool bar".equals(String.valueOf(shadowOf(alert).getMessage())));
			// Finishing home lets the next start begin as a fresh launch.
			side.onBackPressed(); // the guest leaves from home
		}
	}
}
