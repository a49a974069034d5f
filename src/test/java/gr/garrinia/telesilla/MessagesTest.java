/*
 * Checks the messages screen against the served sample: the list it shows, the refresh button that
 * rereads messages.json, and the new-message badge on home. Tests reach the list from home's
 * messages button through open, read each row as "name: text" from the adapter, and read the badge
 * only while it is visible. HotelService holds shared static state (msgTimer, checkRefreshPressed
 * and the count behind getMsgHolder), which the tests inspect directly. closeScreens after each
 * test keeps one test's activities from reaching the next.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the messages list, its refresh from the hotel's server and the new-message badge. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Sample folder; tests rewrite messages.json here so the server answers with added, changed or
	 * deleted messages.
	 */
	private Path data;

	@Before
	public void serveSample() throws Exception {
		data = AppHost.serveSample("hotel");
	}

	@After
	public void closeScreens() {
		// Closes every screen a test opened, so activities and their timers do not carry over into
		// the next test.
		AppHost.closeScreens();
	}

	/** Taps the button and opens the screen it starts. */
	private static Activity open(View button) throws Exception {
		button.performClick();
		// Waits up to ten seconds because the next screen may start only after a server answer.
		return AppHost.open(AppHost.nextStartedActivity(10000)).get();
	}

	private static List<String> shown(Activity messages) {
		ListView list = messages.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		// Rows are built through the adapter rather than read from the ListView's children, so
		// rows outside the visible area count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + ": "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}

	private static String badge(Activity screen) {
		TextView count = screen.findViewById(R.id.num_msg_txt);
		// A hidden badge reads as "", so an empty string means no new messages rather than a zero
		// count.
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void homeMessagesButtonListsTheSampleMessagesAndHomeKeepsItsHourlyAsk() throws Exception {
		Activity messages = open(AppHost.enter().findViewById(R.id.messagesBtn));

		assertEquals(MessagesActivity.class, messages.getClass());
		assertEquals("Messages", ((TextView) messages.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(Arrays.asList(
				"Greek night: Greek music and dinner on Saturday at 20:30. Ask the reception for a table.",
				"Pool hours: The pool closes early today (18:00) for maintenance.",
				"Welcome: Welcome to Telesilla Bay Hotel! Breakfast is served 7:30-10:30 on the terrace."),
				shown(messages));
		// home again, and the list, finished, goes away as on a phone
		Activity home = open(messages.findViewById(R.id.home_btn));
		// The home button starts the side menu activity again.
		assertEquals(SideMenuFragmentActivity.class, home.getClass());
		// home's hourly ask for messages still runs (a cancelled timer takes no task)
		HotelService.msgTimer.schedule(new TimerTask() {
			// The task is empty and delayed an hour, so it never runs here; Timer.schedule throws
			// IllegalStateException on a cancelled timer, so returning normally shows home left
			// the timer running.
			public void run() {
			}
		}, 3600000);
	}

	@Test
	public void refreshBringsAnAddedAChangedAndADeletedMessage() throws Exception {
		Activity messages = open(AppHost.enter().findViewById(R.id.messagesBtn));
		// Each edit below replaces an exact piece of this file's text.
		Path file = data.resolve("messages.json");
		// Message 92 gets a later modifiedAt along with its new text, so the refresh sees it as
		// changed.
		AppHost.edit(file, "\"92\", \"modifiedAt\": \"1700001300\"", "\"92\", \"modifiedAt\": \"1700002000\"");
		AppHost.edit(file, "closes early today", "stays open late today");
		// Message 91 is marked deleted with a later modifiedAt and must drop out of the list.
		AppHost.edit(file, "\"91\", \"modifiedAt\": \"1700001200\"", "\"91\", \"deleted\": true, \"modifiedAt\": \"1700002100\"");
		// A new message 94 goes in just before the closing bracket of the array.
		AppHost.edit(file, "\n]", ",\n  {\"online_id\": \"94\", \"modifiedAt\": \"1700002200\", \"name\": \"Boat trip\","
				+ " \"message\": \"Boat trip to Spetses on Sunday at 9:00.\"}\n]");

		// Refresh starts the messages screen anew rather than updating the list in place, so the
		// new activity is read.
		Activity reopened = open(messages.findViewById(R.id.refreshBtn));

		assertEquals(MessagesActivity.class, reopened.getClass());
		// The deleted message is gone, the new one is first, and the changed one now comes before
		// the message it used to follow.
		assertEquals(Arrays.asList(
				"Boat trip: Boat trip to Spetses on Sunday at 9:00.",
				"Pool hours: The pool stays open late today (18:00) for maintenance.",
				"Greek night: Greek music and dinner on Saturday at 20:30. Ask the reception for a table."),
				shown(reopened));
		// a second refresh is taken again once the first has ended
		assertTrue(HotelService.checkRefreshPressed);
	}

	@Test
	public void refreshWithTheServerUnreachableKeepsTheListAndTheButton() throws Exception {
		Activity messages = open(AppHost.enter().findViewById(R.id.messagesBtn));
		// the hotel's server goes away (the next test's serveSample starts it again)
		((Runnable) System.getProperties().remove("hotelserver.stop")).run();

		// The server's stop action was stored as a system property; removing it instead of reading
		// it lets it run only once. The click returns at once, and the refresh runs in the
		// background.
		messages.findViewById(R.id.refreshBtn).performClick();

		// The refresh flag turning true again marks the failed refresh as ended and the button
		// usable.
		assertTrue(AppHost.await(() -> HotelService.checkRefreshPressed, 10000));
		// No screen starts within 300 ms, so the old list stays.
		assertEquals(null, AppHost.nextStartedActivity(300));
		// The three sample rows remain.
		assertEquals(3, shown(messages).size());
	}

	@Test
	public void badgeCountsTheNewMessagesUntilTheListIsOpened() throws Exception {
		SideMenuFragmentActivity home = AppHost.enter();
		// All three sample messages count as new before the list has been opened.
		assertEquals("3", badge(home));
		// Opening the list and coming home clears the badge.
		home = (SideMenuFragmentActivity) open(open(home.findViewById(R.id.messagesBtn)).findViewById(R.id.home_btn));
		assertEquals("", badge(home));

		Path file = data.resolve("messages.json");
		// Adds message 94 at the end of the array, so the server holds one message the app has not
		// seen.
		AppHost.edit(file, "\n]", ",\n  {\"online_id\": \"94\", \"modifiedAt\": \"1700002200\","
				+ " \"name\": \"Boat trip\", \"message\": \"Boat trip to Spetses on Sunday at 9:00.\"}\n]");
		// what the hourly timer runs while home is open
		HotelService.callMessages();
		// The count is messages new since the list was last opened: 1 after the first addition.
		assertTrue(AppHost.await(() -> HotelService.getMsgHolder() == 1, 10000));
		// A second addition, message 95, must raise the count to 2.
		AppHost.edit(file, "\n]", ",\n  {\"online_id\": \"95\", \"modifiedAt\": \"1700002300\","
				+ " \"name\": \"Wine tasting\", \"message\": \"Wine tasting at the bar at 19:00.\"}\n]");
		HotelService.callMessages();
		assertTrue(AppHost.await(() -> HotelService.getMsgHolder() == 2, 10000));
		// Background checks raise the count but start no screen.
		assertEquals(null, AppHost.nextStartedActivity(300));

		// Choosing another menu item makes home redraw its header, where the badge now shows 2.
		AppHost.choose(home, "Contact Us");
		assertEquals("2", badge(home));
		Activity messages = open(home.findViewById(R.id.messagesBtn));
		// Three sample rows plus the two added ones.
		assertEquals(5, shown(messages).size());
		// Opening the list clears the badge again.
		assertEquals("", badge(open(messages.findViewById(R.id.home_btn))));
	}
}
