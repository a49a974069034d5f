/*
 * Serves the hotel sample under stubs/sample/hotel, or the folder named in launcher.data, then
 * runs LauncherRun through JUnit and prints each failure's trace. The process exits with 0 on
 * success and 1 otherwise, so a script can check the result.
 */
package gr.garrinia.telesilla;

import java.nio.file.Paths;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command runs this: it serves the sample data (or -Dlauncher.data) on this
 * machine and starts the app under Robolectric as a phone would, doing the taps given in
 * -Dlauncher.taps (see LauncherRun).
 */
public final class Launcher {

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		String data = System.getProperty("launcher.data", "");
		AppHost.serve(Paths.get(data.isEmpty() ? "stubs/sample/hotel" : data));
		Result result = new JUnitCore().run(LauncherRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
