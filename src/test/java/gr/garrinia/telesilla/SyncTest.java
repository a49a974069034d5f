/*
 * Serves a fresh copy of the sample hotel data before each test, runs the app's start and sync
 * through AppHost, and checks what lands in the device's tables and in HotelService. Between
 * starts, tests change the served JSON files with AppHost.edit to drive the later syncs: changed
 * and deleted rows, an added language that forces a full reload, a section empty on the device, an
 * unreachable server and the mobile-network prompt.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the start and the sync against the hotel's server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * Folder of the served sample; tests edit its JSON files to change what the next start syncs.
	 */
	private Path data;

	@Before
	public void serveSample() throws Exception {
		data = AppHost.serveSample("hotel");
	}

	/**
	 * rows gives a list of rows, each a list of column strings, so get(0).get(0) is the single
	 * COUNT(*) cell.
	 */
	private static int count(String table) {
		return Integer.parseInt(AppHost.rows("SELECT COUNT(*) FROM " + table).get(0).get(0));
	}

	@Test
	public void firstSyncFillsEveryTableFromTheSample() throws Exception {
		List<Intent> started = AppHost.startAndSync();

		assertEquals(1, started.size());
		assertEquals(RootUiFragmentActivity.class.getName(), started.get(0).getComponent().getClassName());
		String[] tables = {"Language", "AppInfo", "MenuHeader", "Facilities", "ActivitiesTable", "Accomodation",
				"AccomodationGallery", "Booking", "HotelInfo", "HotelInfoGallery", "Offers", "POIS", "POISCategories",
				"Social", "Messages", "UpdateTable"};
		int[] counts = new int[tables.length];
		for (int i = 0; i < tables.length; i++) {
			counts[i] = count(tables[i]);
		}
		// Counts pair with the tables above by position: the 9 is AppInfo, the 3 before the last
		// is Messages, and the final 1 means UpdateTable holds one row.
		assertArrayEquals(new int[] {2, 9, 2, 4, 4, 4, 4, 2, 2, 3, 4, 3, 2, 2, 3, 1}, counts);
		assertEquals(Arrays.asList("Hotel", "1700001400"), AppHost.rows("SELECT applicationtype, updateid FROM UpdateTable").get(0));
		assertEquals(3, HotelService.getMsgHolder());
		// HotelService, created from RootActivity's intent, has loaded the tables
		assertArrayEquals(new String[] {"en", "el"}, HotelService.getLangCode());
		assertEquals("Hotel", HotelService.getHotelType());
		assertEquals(3, HotelService.getBgLink().length);
		assertEquals("startup-ad.png", HotelService.getStartUp());
	}

	@Test
	public void secondStartWithNothingNewOpensTheLaunchScreenOnce() throws Exception {
		AppHost.startAndSync();

		// The first start's result is ignored; only the second, over an unchanged sample, must
		// open exactly one activity.
		assertEquals(1, AppHost.startAndSync().size());
	}

	@Test
	public void changedAndDeletedRowsReachTheDeviceOnTheNextStart() throws Exception {
		AppHost.startAndSync();
		Path messages = data.resolve("messages.json");
		// Each re-dated row gets a modifiedAt above 1700001400, the updateid stored by the first
		// sync; the text edits then change the content of those rows.
		AppHost.edit(messages, "\"92\", \"modifiedAt\": \"1700001300\"", "\"92\", \"modifiedAt\": \"1700001500\"");
		AppHost.edit(messages, "closes early today", "stays open late today");
		// Row 91 becomes a deletion with a later date, so afterwards Messages holds only 92 and
		// 93.
		AppHost.edit(messages, "\"91\", \"modifiedAt\": \"1700001200\"", "\"91\", \"deleted\": true, \"modifiedAt\": \"1700001600\"");
		Path facilities = data.resolve("facilities.json");
		// The match includes language_code en, so only facility 41's English row is re-dated.
		AppHost.edit(facilities, "\"41\", \"modifiedAt\": \"1700000700\", \"hotel_id\": \"1\", \"language_code\": \"en\"",
				"\"41\", \"modifiedAt\": \"1700001650\", \"hotel_id\": \"1\", \"language_code\": \"en\"");
		AppHost.edit(facilities, "Outdoor pool", "Heated pool");

		AppHost.startAndSync();

		assertEquals(Arrays.asList(Arrays.asList("92", "The pool stays open late today (18:00) for maintenance."),
				Arrays.asList("93", "Greek music and dinner on Saturday at 20:30. Ask the reception for a table.")),
				AppHost.rows("SELECT onlineid, message FROM Messages ORDER BY onlineid"));
		assertEquals("Heated pool with sun loungers, open 8:00-20:00.",
				AppHost.rows("SELECT hoteldescription FROM Facilities WHERE onlineid='41' AND languagecode='en'").get(0).get(0));
		// Still four rows: the changed facility replaces its old row instead of adding one.
		assertEquals(4, count("Facilities"));
	}

	@Test
	public void newLanguageMakesTheNextStartReloadEverything() throws Exception {
		AppHost.startAndSync();
		// Adds a third language, de, by matching the closing brace after the el entry's flag.
		AppHost.edit(data.resolve("languages.json"), "\"flag-el.png\"}",
				"\"flag-el.png\"},\n  {\"online_id\": \"3\", \"modifiedAt\": \"1700001700\", \"language_code\": \"de\", \"image_link\": \"flag-en.png\"}");

		AppHost.startAndSync();
		// the new language is held back and the next start is told to reload
		assertEquals("deleteAll", AppHost.rows("SELECT updateid FROM UpdateTable").get(0).get(0));
		assertEquals(2, count("Language"));

		// The third start carries out the reload: Language now holds three rows and the other
		// tables keep their first-sync counts.
		AppHost.startAndSync();
		assertEquals(Arrays.asList(Arrays.asList("en"), Arrays.asList("el"), Arrays.asList("de")),
				AppHost.rows("SELECT language_code FROM Language"));
		// updateid now holds the new language's modifiedAt instead of the 1700001400 from the
		// first sync.
		assertEquals("1700001700", AppHost.rows("SELECT updateid FROM UpdateTable").get(0).get(0));
		assertEquals(4, count("Facilities"));
		assertEquals(3, count("Messages"));
		assertArrayEquals(new String[] {"en", "el", "de"}, HotelService.getLangCode());
	}

	@Test
	public void sectionEmptyOnTheDeviceGetsItsRowsWhateverTheOtherSectionsDates() throws Exception {
		// Both social rows are flagged deleted, so the first sync leaves Social empty.
		AppHost.edit(data.resolve("social.json"), "\"online_id\": \"71\", \"modifiedAt\": \"1700001000\"",
				"\"online_id\": \"71\", \"deleted\": true, \"modifiedAt\": \"1700001000\"");
		AppHost.edit(data.resolve("social.json"), "\"online_id\": \"72\", \"modifiedAt\": \"1700001000\"",
				"\"online_id\": \"72\", \"deleted\": true, \"modifiedAt\": \"1700001000\"");
		AppHost.startAndSync();
		assertEquals(0, count("Social"));
		// the social links come back dated before the points of interest the device holds
		AppHost.edit(data.resolve("social.json"), "\"deleted\": true, \"modifiedAt\": \"1700001000\"", "\"modifiedAt\": \"1700000050\"");
		// Re-dating the messages to 1700001800 gives the next start a row newer than the stored
		// updateid, while the social rows stay at the older 1700000050.
		AppHost.edit(data.resolve("messages.json"), "\"1700001400\"", "\"1700001800\"");

		AppHost.startAndSync();

		// Both social rows arrive despite their older date, because Social was empty on the
		// device.
		assertEquals(2, count("Social"));
	}

	@Test
	public void unreachableServerStillOpensTheLaunchScreen() throws Exception {
		AppHost.unreachable();

		List<Intent> started = AppHost.startAndSync();

		assertEquals(1, started.size());
		assertEquals(RootUiFragmentActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(0, count("UpdateTable"));
	}

	@Test
	public void mobileNetworkAsksBeforeTheSync() throws Exception {
		AppHost.mobile();
		// The controller is kept so that, after the refusal, the test can check this activity is
		// finishing.
		ActivityController<RootActivity> exit = AppHost.launch();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("You are not connected via Wifi"));
		// Declining the sync on mobile data finishes the activity, starts nothing within 500 and
		// leaves Language empty.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(exit.get().isFinishing());
		assertEquals(null, AppHost.nextStartedActivity(500));
		assertEquals(0, count("Language"));

		AppHost.launch();
		// Accepting the same prompt on a fresh launch syncs and opens the launch screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = AppHost.nextStartedActivity(30000);
		assertEquals(RootUiFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, count("Language"));
	}
}
