/*
 * Checks the push-message screen, reached by five touches on home's logo and a password, and the
 * Parse setup the app runs at start. pushScreen walks that path and waits for the subscription
 * answer. send types a message and presses send, after which tests read the send button, the
 * latest toast and the pushes the Parse library recorded. The start tests call
 * AppHost.startAndSync repeatedly and read the CountUsers row and the installation's channels to
 * see how often this device was counted.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the push screen behind its subscription check, and Parse at start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Sample folder; one test edits appinfo.json here before reaching the push screen.
	 */
	private Path data;

	@Before
	public void serveSample() throws Exception {
		data = AppHost.serveSample("hotel");
	}

	@After
	public void closeScreens() {
		AppHost.closeScreens();
	}

	/** Five touches on home's logo, the password, Ok: the push screen once its subscription answer is in. */
	private static PushActivity pushScreen() throws Exception {
		View logo = AppHost.enter().findViewById(R.id.logoapp);
		for (int i = 0; i < 5; i++) {
			// Each touch is a single ACTION_DOWN at the current uptime; five of them bring up the
			// password dialog.
			long now = SystemClock.uptimeMillis();
			logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		// The password field has no id to look up, so it is found by walking the dialog's views.
		field(password.getWindow().getDecorView()).setText("letmein");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the Ok handler run, so the push screen's intent is started.
		AppHost.idle();
		PushActivity push = (PushActivity) AppHost.open(AppHost.nextStartedActivity(5000)).get();
		// the subscription server has answered (it always refuses) and the screen went on
		assertTrue(AppHost.await(() -> push.selectedPlatform != null, 10000));
		return push;
	}

	/**
	 * Depth-first search for the first EditText under view; returns null when there is none.
	 */
	private static EditText field(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		// The instanceof check in the condition ends the loop at once for a plain view that is not
		// an EditText.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = field(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void send(PushActivity push, String message) {
		((EditText) push.findViewById(R.id.editTxt)).setText(message);
		push.findViewById(R.id.sendBtn).performClick();
		// Runs what the send click posted, so the toast and button state are settled before the
		// test reads them.
		AppHost.idle();
	}

	@Test
	public void refusedSubscriptionLeavesSendBlockedWithTheLimitMessage() throws Exception {
		PushActivity push = pushScreen();

		send(push, "Free drinks at the pool bar tonight");

		// The refused subscription disables send, and nothing reaches Parse.
		assertFalse(push.findViewById(R.id.sendBtn).isEnabled());
		assertEquals("You have reached the limit of your available messages", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ParsePush.getSentPushes().size());
	}

	@Test
	public void appInfoNamingNoAccountGivesTheExpiredSubscriptionMessage() throws Exception {
		// Names a different account in appinfo.json, which changes the refusal message.
		AppHost.edit(data.resolve("appinfo.json"), "\"hotel-owner-17\"", "\"na\"");
		PushActivity push = pushScreen();

		send(push, "Free drinks at the pool bar tonight");

		assertFalse(push.findViewById(R.id.sendBtn).isEnabled());
		assertEquals("Your subscription has expired or you haven't purchased any yet", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ParsePush.getSentPushes().size());
	}

	private static int androidUsers() {
		// findInBackground fills this list from its callback; idle then runs the callback, so the
		// list is full before it is read.
		List<ParseObject> found = new ArrayList<ParseObject>();
		ParseQuery.<ParseObject>getQuery("CountUsers").whereEqualTo("Platform", "android")
				.findInBackground((FindCallback<ParseObject>) (rows, e) -> found.addAll(rows));
		AppHost.idle();
		// Reads the first android row; with none, get(0) throws and the test fails.
		return found.get(0).getInt("numberOfUsers");
	}

	@Test
	public void startAfterASyncThatEnabledPushSubscribesAndCountsThisDeviceOnce() throws Exception {
		// First start: the android count reads 12 and the installation has no channels yet.
		AppHost.startAndSync();
		assertEquals(12, androidUsers());
		assertEquals(new ArrayList<Object>(), ParseInstallation.getCurrentInstallation().get("channels"));

		// The second start follows a sync that turned push on: the installation joins one channel
		// and the count rises by one to 13.
		AppHost.startAndSync();
		assertEquals(Arrays.asList("looksomething3ds"), ParseInstallation.getCurrentInstallation().get("channels"));
		assertEquals(13, androidUsers());

		// A third start leaves the count at 13, so the device is counted only once.
		AppHost.startAndSync();
		assertEquals(13, androidUsers());
	}

	@Test
	public void startWhenParseHoldsNoAndroidCountStillOpensTheLaunchScreen() throws Exception {
		Path parse = Files.createTempFile("parse", ".json");
		// The Parse data holds only an iOS row, so there is no android count to update.
		Files.write(parse, "{\"CountUsers\": [{\"Platform\": \"ios\", \"numberOfUsers\": 7}]}".getBytes(StandardCharsets.UTF_8));
		System.setProperty("parse.data", parse.toString());
		try {
			// Parse.reset makes the library reload its data from the file just named in
			// parse.data.
			Parse.reset();
			AppHost.startAndSync();

			// The second start, after the first sync, returns a list of exactly one entry.
			assertEquals(1, AppHost.startAndSync().size());
		} finally {
			// Cleared in finally, so later tests read the default Parse data even if an assertion
			// failed.
			System.clearProperty("parse.data");
		}
	}

	@Test
	public void startWithAnExtraThatIsNoPushOpensTheLaunchScreen() throws Exception {
		AppHost.startAndSync();

		// A launch whose extra is unrelated to push must be handled like a plain start.
		AppHost.launch(new Intent(Intent.ACTION_MAIN).setClass(AppHost.app(), RootActivity.class).putExtra("source", "shortcut"));

		// Waits up to 30 seconds for the launch screen to start.
		assertEquals(RootUiFragmentActivity.class.getName(), AppHost.nextStartedActivity(30000).getComponent().getClassName());
	}
}
