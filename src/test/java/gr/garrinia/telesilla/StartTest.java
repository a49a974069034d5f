/*
 * Starts the app with no connection and checks that the start shows the no-internet alert, and
 * that its positive button leads on to RootUiFragmentActivity.
 */
package gr.garrinia.telesilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void offlineStartAlertsAndOpensLaunchScreen() throws Exception {
		AppHost.offline();
		AppHost.launch();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(alert).getMessage())
				.startsWith("We are unable to establish an internet connection"));
		// The launch screen is expected only after this click, so the alert stands between the
		// offline start and the next activity.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = AppHost.nextStartedActivity(5000);
		assertEquals(RootUiFragmentActivity.class.getName(), next.getComponent().getClassName());
	}
}
