/*
 * Plays a scripted session of the app and reports each screen. run sets the network and position,
 * launches RootActivity, then applies each tap from launcher.taps, calling settle after each.
 * settle pauses, waits out RootActivity, and keeps creating every activity the app started,
 * pushing each controller onto stack; intents for other apps are printed instead. print then
 * writes the top screen's text, dialog, map and toast, and saves a PNG. current() picks the newest
 * live activity from stack, so every tap and print acts on the screen opened last and not yet
 * finished.
 */
package gr.garrinia.telesilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone, for the launcher (not a test: its name keeps surefire away). Wi-Fi (or
 * -Dlauncher.network=mobile or none) and a last known position, then RootActivity; each activity
 * and service the app starts is created from its intent. Each screen's visible text is printed as
 * it opens and after each tap, and saved as a PNG under target/screens.
 * <p>
 * -Dlauncher.taps takes taps separated by ';': a text shown on the screen (a view, list row or
 * dialog button), '#idName' for a view by its id name ('#idName/2' for its third child),
 * '=text' to type into the shown text field ('#idName=text': into that field), '&lt;back&gt;' for the
 * back key, '&lt;swipe&gt;' for the next page of a pager, '&lt;push text&gt;' to open a push notification
 * with that alert (the app starts again from it), '&lt;marker title&gt;' for that map marker's info
 * window. A list row not on the screen is scrolled to first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

	/**
	 * Controllers of every activity opened, oldest first. Entries are never removed, so finished
	 * screens stay and current() skips them.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Compared by reference, so the same toast is not printed again after every later tap.
	 */
	private CharSequence shownToast;
	private int screenCount;

	@Test
	public void run() throws Exception {
		// Any value other than mobile or none, including empty, selects Wi-Fi.
		String network = System.getProperty("launcher.network", "");
		if (network.equals("mobile")) {
			AppHost.mobile();
		} else if (network.equals("none")) {
			AppHost.offline();
		} else {
			AppHost.wifi();
		}
		AppHost.position(37.9838, 23.7275);
		stack.add(AppHost.launch());
		print("start");
		settle();
		String taps = System.getProperty("launcher.taps", "");
		// Empty pieces, from a trailing ';' or no taps at all, are skipped; an empty property
		// splits into one empty string.
		for (String tap : taps.split(";")) {
			if (tap.trim().isEmpty()) {
				continue;
			}
			System.out.println(">> tap " + tap.trim());
			tap(tap.trim());
			settle();
		}
	}

	/**
	 * Searches from the newest. If every screen is finishing or destroyed, the newest is returned
	 * anyway, so print can mark it closed; run adds the first launch before any call, so stack is
	 * never empty here.
	 */
	private Activity current() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * A busy machine may need more than one settle for the sync: waits until RootActivity hands on,
	 * or asks the guest first.
	 */
	private void awaitStart() {
		AppHost.await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The wait ends once the top screen is no longer RootActivity or is finishing, or once
			// a dialog other than a ProgressDialog is waiting for the guest; a showing
			// ProgressDialog keeps the wait going.
			return !(current() instanceof RootActivity) || current().isFinishing()
					|| dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		}, 60000);
	}

	/** Lets the app work, then creates what it started and prints what changed. */
	private void settle() throws Exception {
		// A fixed pause: the condition never holds.
		AppHost.await(() -> false, 1500);
		awaitStart();
		boolean opened = true;
		// Repeats until a pass finds nothing started, since a newly opened screen may itself start
		// another activity or service.
		while (opened) {
			opened = false;
			AppHost.startServices();
			Intent next = AppHost.nextStartedActivity(0);
			// Intents for this package are created as screens. Implicit intents, such as a
			// chooser, have a null component and go to the printing branch.
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(AppHost.app().getPackageName())) {
				stack.add(AppHost.open(next));
				AppHost.await(() -> false, 1500);
				opened = true;
			} else if (next != null) {
				System.out.println("-- the app opens " + next.getAction() + " " + next.getData()
						+ (next.getExtras() != null ? " " + next.getExtras() : ""));
				printChosen(next);
				// Loops again so that every started intent is handled before printing.
				opened = true;
			}
		}
		print(current().getClass().getSimpleName());
	}

	private void print(String label) throws Exception {
		Activity activity = current();
		View root = activity.getWindow().getDecorView();
		// The label is added only when it differs from the class name, as with "start" on the
		// first print.
		System.out.println("== " + activity.getClass().getSimpleName() + (label.equals(activity.getClass().getSimpleName()) ? "" : " (" + label + ")"));
		List<String> lines = new ArrayList<String>();
		texts(root, lines);
		for (String line : lines) {
			System.out.println("   " + line);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   [dialog] " + dialogText(dialog));
		}
		printMap(activity);
		if (activity.isFinishing()) {
			System.out.println("   [closed]");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && toast != shownToast) {
			shownToast = toast;
			System.out.println("   [toast] " + toast);
		}
		save(root, activity.getClass().getSimpleName());
	}

	/** A map screen's markers and route lines, read back from the map stand-in. */
	private void printMap(Activity activity) {
		GoogleMap map = map(activity);
		if (map == null) {
			return;
		}
		// Each marker prints its title, its position and whether a custom icon was set; each route
		// prints only its point count.
		for (Marker marker : map.getMarkers()) {
			System.out.println("   [marker] " + marker.getTitle() + " @ " + marker.getPosition().latitude + ","
					+ marker.getPosition().longitude + (marker.getIcon() != null ? " (icon)" : " (default pin)"));
		}
		for (PolylineOptions line : map.getPolylines()) {
			System.out.println("   [route] " + line.getPoints().size() + " points");
		}
	}

	/**
	 * Only a FragmentActivity with a SupportMapFragment in R.id.map has a map; every other screen
	 * gives null.
	 */
	private static GoogleMap map(Activity activity) {
		if (!(activity instanceof FragmentActivity)) {
			return null;
		}
		Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map);
		return fragment instanceof SupportMapFragment ? ((SupportMapFragment) fragment).getMap() : null;
	}

	/**
	 * Only AlertDialogs give text: the title and " | " when a title is set, then the message, then
	 * each labelled button in brackets, positive first. Title "Notice", message "Saved" and button
	 * "OK" give "Notice | Saved [OK]". Other dialogs give an empty string.
	 */
	private String dialogText(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			CharSequence title = shadowOf(alert).getTitle();
			CharSequence message = shadowOf(alert).getMessage();
			if (title != null && title.length() > 0) {
				sb.append(title).append(" | ");
			}
			if (message != null) {
				sb.append(message);
			}
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				if (alert.getButton(which) != null && alert.getButton(which).getText().length() > 0) {
					sb.append(" [").append(alert.getButton(which).getText()).append("]");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * A pre-order walk, so a view's line comes before its children's and lines follow the tree; a
	 * hidden view ends the walk for its whole subtree. Each text is trimmed and its line breaks
	 * turned into spaces, so every view prints as one line.
	 */
	private void texts(View view, List<String> lines) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				lines.add(text.toString().trim().replace('\n', ' '));
			}
		} else if (view instanceof ImageButton) {
			// getId() > 0 leaves out views without an id, since View.NO_ID is -1.
			lines.add("[image button" + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "") + "]");
		} else if (view instanceof WebView) {
			lines.add("[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		} else if (view instanceof AdView) {
			lines.add("[ad banner " + ((AdView) view).getAdUnitId() + "]");
		} else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			// Pages are counted from 1: item 0 of 4 prints "page 1 of 4".
			lines.add("[page " + (((ViewPager) view).getCurrentItem() + 1) + " of " + ((ViewPager) view).getAdapter().getCount() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), lines);
			}
		}
	}

	/**
	 * A view not yet laid out has zero size and gets no screenshot and no number. Any failure is
	 * printed and swallowed, so a screenshot never stops the run.
	 */
	private void save(View root, String name) {
		try {
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				return;
			}
			// drawing time stands still here: a running fade-in is shown at its end, as a guest sees it
			endAnimations(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			// The third saved screen of SideMenuFragmentActivity becomes
			// 03-SideMenuFragmentActivity.png.
			File file = new File(dir, String.format("%02d-%s.png", ++screenCount, name));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			System.out.println("   (no screenshot: " + e + ")");
		}
	}

	/**
	 * Clears animations through the whole tree, depth first.
	 */
	private void endAnimations(View view) {
		if (view.getAnimation() != null) {
			view.clearAnimation();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				endAnimations(group.getChildAt(i));
			}
		}
	}

	/**
	 * The special forms are checked before plain text, so a tap starting with '#' or '=' is never
	 * matched as shown text. A shown dialog's buttons are tried before the screen behind it.
	 */
	private void tap(String tap) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean dialogShown = dialog != null && dialog.isShowing();
		if (tap.equals("<back>")) {
			if (dialogShown) {
				// Back with a dialog open only cancels the dialog, as the back key would.
				dialog.cancel();
			} else {
				current().onBackPressed();
			}
			return;
		}
		if (tap.startsWith("<push ") && tap.endsWith(">")) {
			// the guest opens a push notification carrying this alert: the app starts again from it
			Intent intent = new Intent(Intent.ACTION_MAIN).setClass(AppHost.app(), RootActivity.class).putExtra("com.parse.Data",
					"{\"alert\":" + org.json.JSONObject.quote(tap.substring(6, tap.length() - 1)) + "}");
			// The new launch is pushed on top of the stack; the earlier screens stay below it.
			stack.add(AppHost.launch(intent));
			return;
		}
		if (tap.startsWith("<marker ") && tap.endsWith(">")) {
			GoogleMap map = map(current());
			for (Marker marker : map.getMarkers()) {
				// substring(8) drops "<marker " and the closing '>'.
				if (marker.getTitle().equals(tap.substring(8, tap.length() - 1))) {
					map.performInfoWindowClick(marker);
					return;
				}
			}
			throw new IllegalArgumentException("no marker '" + tap + "' on the map shown");
		}
		if (tap.equals("<swipe>")) {
			ViewPager pager = find(current().getWindow().getDecorView(), ViewPager.class);
			// false jumps to the page without smooth scrolling; find gives the first shown pager
			// in the tree.
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			return;
		}
		if (tap.startsWith("#") && tap.contains("=")) {
			// The id name runs from after '#' up to the first '='; everything after it is typed,
			// even if it contains more '=' signs.
			int id = current().getResources().getIdentifier(tap.substring(1, tap.indexOf('=')), "id", current().getPackageName());
			((EditText) current().findViewById(id)).setText(tap.substring(tap.indexOf('=') + 1));
			return;
		}
		if (tap.startsWith("=")) {
			// With a dialog shown, the dialog's first shown text field is filled; otherwise the
			// screen's.
			View root = dialogShown ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
			EditText field = find(root, EditText.class);
			field.setText(tap.substring(1));
			return;
		}
		// A button's text must match exactly; otherwise the tap falls through to the screen
		// behind.
		if (dialogShown && dialog instanceof AlertDialog) {
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				View button = ((AlertDialog) dialog).getButton(which);
				if (button != null && ((TextView) button).getText().toString().equals(tap)) {
					button.performClick();
					return;
				}
			}
		}
		View root = current().getWindow().getDecorView();
		View target;
		if (tap.startsWith("#")) {
			// "#list/2" splits into the id name list and child index 2, the third child.
			String[] parts = tap.substring(1).split("/");
			int id = current().getResources().getIdentifier(parts[0], "id", current().getPackageName());
			target = root.findViewById(id);
			if (target != null && parts.length > 1) {
				target = ((ViewGroup) target).getChildAt(Integer.parseInt(parts[1]));
			}
		} else {
			// Shown text is tried first; only if nothing matches is a list scrolled to look for
			// the row.
			target = findText(root, tap);
			if (target == null) {
				target = scrollTo(root, tap);
			}
		}
		if (target == null) {
			throw new IllegalArgumentException("nothing on the screen to tap for '" + tap + "'");
		}
		click(target);
	}

	/** A row of a list is clicked through its list; anything else through its own click or touch. */
	private void click(View target) {
		View view = target;
		// First climb: the first AdapterView ancestor reached before any clickable view gets an
		// item click for the row directly under it.
		while (view.getParent() instanceof View) {
			View parent = (View) view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			// A clickable view below any list handles its own click, so the climb stops without an
			// item click.
			if (view.isClickable()) {
				break;
			}
			view = parent;
		}
		// Second climb: the view clicked is the target itself or, failing that, its direct parent;
		// no ancestor further up is tried.
		view = target;
		while (!view.isClickable() && view.getParent() instanceof View && !((View) view.getParent() instanceof AdapterView)) {
			View parent = (View) view.getParent();
			if (!parent.isClickable()) {
				break;
			}
			view = parent;
		}
		if (view.isClickable()) {
			view.performClick();
			return;
		}
		// When neither is clickable, a raw down at (1,1) goes to the target, and an up 50 ms later
		// is sent only if the target took the down.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		if (target.dispatchTouchEvent(down)) {
			target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}

	/**
	 * Trims the shown text before comparing, so " Menu " matches "Menu"; a hidden view's subtree
	 * is skipped.
	 */
	private View findText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What a chooser hands on to the app chosen: its intent's extras, one a line. */
	private static void printChosen(Intent chooser) {
		Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		if (chosen == null || chosen.getExtras() == null) {
			return;
		}
		for (String key : chosen.getExtras().keySet()) {
			Object value = chosen.getExtras().get(key);
			// String arrays are joined with commas; any other value goes through String.valueOf
			// with its line breaks turned into spaces.
			System.out.println("   " + key + ": " + (value instanceof String[] ? String.join(", ", (String[]) value) : String.valueOf(value).replace('\n', ' ')));
		}
	}

	/** A list row further down: the guest scrolls the list shown to it first. */
	private View scrollTo(View root, String text) {
		// Only the first shown list in the tree is searched.
		AbsListView list = find(root, AbsListView.class);
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Each item's toString is compared with the text, and setSelection brings the matching
			// row on screen before findText looks again.
			if (item != null && item.toString().trim().equals(text)) {
				list.setSelection(i);
				AppHost.idle();
				return findText(root, text);
			}
		}
		return null;
	}

	/**
	 * Depth first, in child order: gives the first shown view of that type, or null.
	 */
	private <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
