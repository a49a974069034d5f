/*
 * Runs the app under Robolectric as a phone would. It serves sample data from a local server, sets
 * the network state and position, and creates the services and activities the app asks for, since
 * Robolectric only records those requests. serveSample resets the app's statics for a new run;
 * launch, startToLaunchScreen and enter then walk from the launcher to the side menu. Every screen
 * opened is kept in screens, so closeScreens can destroy them with their timers. The server is
 * shared across sandboxes through a JVM system property, so one test class's sandbox can take over
 * the port from another's.
 */
package gr.garrinia.telesilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import dalvik.system.CloseGuard;

import gr.garrinia.telesilla.DataManipulators.DBAdapter;
import hotelserver.HotelServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, shared by the tests and the launcher: the phone's state (network, position),
 * the content server stand-in, and creating the services and activities that the app starts
 * (Robolectric does not create them by itself).
 */
public final class AppHost {

	/**
	 * Fixed so every sandbox's server binds the same port, and only one can hold it at a time.
	 */
	public static final int PORT = 8642;
	private static HotelServer server;
	/**
	 * The stop action this sandbox registered; comparing it by identity with the registered one
	 * tells whether this sandbox still holds the port.
	 */
	private static Runnable stopServer;
	/**
	 * Every screen the host created, in opening order, kept so they can be destroyed later.
	 */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * The application the kept screens belong to; a different one marks a new test.
	 */
	private static Application screensApp;

	private AppHost() {
	}

	/**
	 * Serves the given data folder on this machine. Each Robolectric sandbox has its own copy of
	 * this class, so the server that holds the port is registered in the JVM's properties, and a
	 * sandbox that does not hold it stops the other's and starts its own.
	 */
	public static HotelServer serve(Path dataDir) throws IOException {
		// Restarts when this sandbox has no server or another sandbox's stop action is registered,
		// meaning that one now holds the port.
		if (server == null || System.getProperties().get("hotelserver.stop") != stopServer) {
			Object before = System.getProperties().get("hotelserver.stop");
			// Stops the current holder first, so the port is free for the new server.
			if (before instanceof Runnable) {
				((Runnable) before).run();
			}
			server = HotelServer.start(dataDir, PORT);
			stopServer = server::stop;
			System.getProperties().put("hotelserver.stop", stopServer);
		} else {
			// The same running server switches to the new folder, sparing a restart.
			server.setDataDir(dataDir);
		}
		return server;
	}

	/** The hotel's server out of reach: it stops, and the next serve starts it again. */
	public static void unreachable() {
		// Removing the property as well means the next serve sees no holder and starts afresh.
		Object stop = System.getProperties().remove("hotelserver.stop");
		if (stop instanceof Runnable) {
			((Runnable) stop).run();
		}
		server = null;
	}

	/** A copy of stubs/sample/<name> in a new temporary folder, free to edit. */
	public static Path copySample(String name) throws IOException {
		// A relative path, resolved against the working directory of the test run.
		Path from = Paths.get("stubs", "sample", name);
		Path to = Files.createTempDirectory("hotel-" + name);
		// Collected first, and Files.walk lists a folder before its contents, so each folder is
		// created before the files copied into it.
		List<Path> paths = new ArrayList<Path>();
		try (Stream<Path> walk = Files.walk(from)) {
			walk.forEach(paths::add);
		}
		for (Path p : paths) {
			// Rebuilds each path's place below the sample folder inside the copy.
			Path target = to.resolve(from.relativize(p).toString());
			if (Files.isDirectory(p)) {
				Files.createDirectories(target);
			} else {
				// REPLACE_EXISTING lets a copy overwrite a file already present at the target.
				Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to;
	}

	/**
	 * Serves a fresh copy of stubs/sample/<name> to a phone on Wi-Fi, with the statics the app
	 * keeps from run to run as a new run of it has them; gives the copy, free to edit.
	 */
	public static Path serveSample(String name) throws IOException {
		Path data = copySample(name);
		serve(data);
		// Wi-Fi by default; a test can switch to mobile() or offline() afterwards.
		wifi();
		// the launch screen counts its languages from 0: #language/0 is then "el", /1 "en"
		RootUiFragmentActivity.langPositionCount = 0;
		RootUiFragmentActivity.bgPositionCount = 0;
		HotelInformationFragment.hiPositionCount = 0;
		RootActivity.loadStartUpAdvBoolean = false;
		RootActivity.responseUpdate = null;
		HomeFragment.checkMessageCount = true;
		HotelService.startUp = new String();
		HotelService.msgcount = 0;
		HotelService.checkRefreshPressed = true;
		HotelService.messagesUi = false;
		return data;
	}

	/** Replaces text in a data file, as an editor of the sample would. */
	public static void edit(Path file, String from, String to) throws IOException {
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		// An absent text is an error rather than a silent no-op, so a sample that changed makes
		// the test fail where it edits.
		if (!text.contains(from)) {
			throw new IllegalArgumentException(file + " holds no " + from);
		}
		// Replaces every occurrence, not only the first.
		Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** The rows of one table of the app's database, each as its columns' values. */
	public static List<List<String>> rows(String sql, String... args) {
		// Opens the same file the app uses, by DBAdapter's name. The cursor closes with the try
		// and the database in finally, even when the query throws.
		SQLiteDatabase db = app().openOrCreateDatabase(DBAdapter.DATABASE_NAME, 0, null);
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.add(c.getString(i));
				}
				rows.add(row);
			}
		} finally {
			db.close();
		}
		return rows;
	}

	public static Application app() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a new application, so an identity change means the screens
		// kept so far belong to a finished test.
		if (app != screensApp) {
			// a new test, a new app run: the screens of the last one go away, with their timers
			closeScreens();
			screensApp = app;
		}
		return app;
	}

	/**
	 * Destroys the screens the host opened that are still there, as a phone does when the app is
	 * closed; their timers (slideshows, notices) stop with them instead of running into the next test.
	 */
	public static void closeScreens() {
		for (ActivityController<? extends Activity> screen : screens) {
			// Each screen is closed on its own, so one that throws does not keep the rest open.
			try {
				if (!screen.get().isDestroyed()) {
					screen.pause().stop().destroy();
				}
			} catch (RuntimeException e) {
				// a screen of a test that is over: nothing to keep of it
			}
		}
		screens.clear();
	}

	/** Destroys the screens the host opened that finished, as a phone does once the next one is up. */
	public static void closeFinished() {
		// Destroyed screens stay in the list; the isDestroyed checks here and in closeScreens keep
		// a screen from being destroyed twice.
		for (ActivityController<? extends Activity> screen : screens) {
			if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
	}

	private static <T extends Activity> ActivityController<T> kept(ActivityController<T> screen) {
		// Called first so a list left by the last test is cleared before this screen joins it.
		app();
		screens.add(screen);
		return screen;
	}

	/** The phone on Wi-Fi. */
	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available Wi-Fi network with subtype 0 becomes the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone on its mobile network. */
	public static void mobile() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone with no network at all. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees the phone as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Gives the phone a last known position. */
	public static void position(double latitude, double longitude) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamped with the current time, so the fix counts as fresh.
		location.setTime(System.currentTimeMillis());
		// Robolectric records it as the provider's last known location.
		shadowOf(lm).simulateLocation(location);
	}

	/** Runs what the main thread has been given so far. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; false when the time is up. */
	public static boolean await(BooleanSupplier condition, long millis) {
		long deadline = System.currentTimeMillis() + millis;
		while (true) {
			// Runs the queued main-thread tasks before each check, so the condition sees their
			// effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked before the deadline, so even a zero wait tests it once.
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			try {
				// The 20 ms pause lets background threads, such as downloads or the server, get on
				// between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller and gives up.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Waits for the app to start an activity and hands back its intent (or null). */
	public static Intent nextStartedActivity(long millis) {
		// Peeking leaves the intent queued; the get below takes it off the queue, or returns null
		// if none came in time.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null, millis);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Creates and starts every service that the app asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws ClassNotFoundException {
		Intent intent;
		// Drains every queued start, including ones queued by services created here.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Creates the service and hands it the intent as its first start, with flags 0 and
			// start id 1.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * Creates the activity that an intent names and brings it to the screen; then, as on a phone,
	 * the screens that finished on the way are destroyed (after the new one is up).
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		app();
		// setup runs the activity through create, start, resume and becomes visible.
		ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
		// Runs after the new screen is up, as on a phone, so screens that finished while it opened
		// are destroyed then.
		closeFinished();
		// Added after closeFinished, so the new screen is not checked in that pass.
		screens.add(next);
		return next;
	}

	/** The program's start: the launcher activity, as a phone starts it. */
	public static ActivityController<RootActivity> launch() {
		return launch(new Intent(Intent.ACTION_MAIN).setClass(app(), RootActivity.class));
	}

	/** The program's start from this intent (a push notification's, say). */
	public static ActivityController<RootActivity> launch(Intent intent) {
		// a phone reports unclosed cursors only under StrictMode
		CloseGuard.setEnabled(false);
		// the last run's image downloads end first, as they would with its process
		downloaded();
		// Kept by the host, so closeScreens can destroy it too.
		return kept(Robolectric.buildActivity(RootActivity.class, intent)).setup();
	}

	/**
	 * Starts the app and waits for the sync to end; gives the activities it started (each start
	 * that ends it is one RootUiFragmentActivity) and creates the services.
	 */
	public static List<Intent> startAndSync() throws ClassNotFoundException {
		launch();
		List<Intent> started = new ArrayList<Intent>();
		// The first start waits out the sync, up to 30 s; after that, 300 ms with no new start
		// ends the loop.
		Intent next = nextStartedActivity(30000);
		while (next != null) {
			started.add(next);
			next = nextStartedActivity(300);
		}
		// Services come after the activities, so any service the sync queued is created by this
		// point.
		startServices();
		return started;
	}

	/**
	 * Starts the app and follows it through the sync: creates HotelService and the launch screen
	 * from the intents RootActivity started.
	 */
	public static ActivityController<? extends Activity> startToLaunchScreen() throws ClassNotFoundException {
		return startToLaunchScreen(new Intent(Intent.ACTION_MAIN).setClass(app(), RootActivity.class));
	}

	/** The same from this intent (a push notification's, say). */
	public static ActivityController<? extends Activity> startToLaunchScreen(Intent intent) throws ClassNotFoundException {
		launch(intent);
		// Only the first started intent is opened, as the screen ending the sync.
		Intent next = nextStartedActivity(30000);
		startServices();
		return open(next);
	}

	/** Waits until the launch screen's image downloads have ended; false when the time is up. */
	public static boolean downloaded() {
		// Polls the static flag the launch screen keeps while images download.
		return await(() -> !RootUiFragmentActivity.downloadingImgs, 20000);
	}

	/**
	 * From the program's start to the side menu in English: the launch screen, its images
	 * downloaded, then its second language button.
	 */
	public static SideMenuFragmentActivity enter() throws ClassNotFoundException {
		Activity launch = startToLaunchScreen().get();
		// Fails here rather than tapping a language while images are still arriving.
		if (!downloaded()) {
			throw new AssertionError("the launch screen's images are still downloading");
		}
		((ViewGroup) launch.findViewById(R.id.language)).getChildAt(1).performClick();
		return (SideMenuFragmentActivity) open(nextStartedActivity(5000)).get();
	}

	/** The packed position of the side menu's child with this text, its group expanded; -1 if none. */
	public static long child(SideMenuFragmentActivity menu, String text) {
		ExpandableListView list = menu.findViewById(R.id.expandable_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Scans groups and children in order, and the first child with this text wins.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (text.equals(adapter.getChild(g, c))) {
					// Expanding the group first gives the child a flat position in the list, which
					// the click needs.
					list.expandGroup(g);
					return ExpandableListView.getPackedPositionForChild(g, c);
				}
			}
		}
		// No match; choose turns this into an AssertionError.
		return -1;
	}

	/** Taps the side menu's child with this text, as the guest does after the menu button. */
	public static void choose(SideMenuFragmentActivity menu, String child) {
		// Opens the menu as its button would; the handler receives a null view.
		menu.onActionsButtonClick(null);
		long position = child(menu, child);
		if (position == -1) {
			throw new AssertionError("no menu item " + child);
		}
		ExpandableListView list = menu.findViewById(R.id.expandable_list);
		// Clicks the child's flat row and passes the child index as the row id, as the list does
		// for a tap.
		list.performItemClick(null, list.getFlatListPosition(position), ExpandableListView.getPackedPositionChild(position));
		look();
	}

	/**
	 * The guest looks at the screen just opened for a moment: long enough for the first turn of
	 * its timers (slideshows, ads), which a screen leaves queued if it is closed at once.
	 */
	public static void look() {
		// The condition never holds, so this always runs the main looper for the full 250 ms,
		// polling about every 20 ms.
		await(() -> false, 250);
	}
}
