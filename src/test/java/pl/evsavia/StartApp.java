/*
 * Runs the app for a person rather than as a test of results. It starts from SplashActivity,
 * touches it to skip the wait, then keeps building each activity the app starts until none is
 * started within three seconds. Between steps it idles the main looper and runs the device, and
 * each screen's texts are printed after two seconds. System properties choose an xlarge landscape
 * screen and a user who is already logged in.
 */
package pl.evsavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.evsavia.ui.SplashActivity;

/**
 * The start command (see README): starts the replacement server, points the app at it and
 * launches SplashActivity with Robolectric as the host, then starts each activity the app asks
 * for, printing the texts each screen shows. -Dtablet=true starts it on an xlarge screen;
 * -DloggedIn=true starts it as a user who logged in earlier (an account on the server).
 */
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		// Qualifiers must be set before any activity is built so resources load for the tablet
		// screen.
		if (Boolean.getBoolean("tablet")) {
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		System.out.println("Server: " + server.getUrl());
		if (Boolean.getBoolean("loggedIn")) {
			logIn("demo@example.pl", "demo1234");
		}
		Activity activity = show(Robolectric.buildActivity(SplashActivity.class));
		// The splash goes on after five seconds or at a touch.
		activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent next;
		// Each intent the app starts is built into its activity; the loop ends when nextStarted
		// returns null.
		while ((next = nextStarted()) != null) {
			activity = show(Robolectric.buildActivity(classOf(next), next));
		}
	}

	/**
	 * The next activity the app started, or null when it started none within three seconds. The
	 * device (push service, alarms, the app's services) plays its part meanwhile.
	 */
	private Intent nextStarted() throws Exception {
		long end = System.currentTimeMillis() + 3000;
		Intent next = null;
		// Each 50 ms slice idles the looper and runs the device before it checks for an activity
		// the application started.
		while (next == null && System.currentTimeMillis() < end) {
			settle(50);
			runDevice();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next;
	}

	/** Lets the app's main looper and background tasks run for a while. */
	private static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Waits through waitFor, so the main looper is idled every 10 ms until the time has
		// passed.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity show(ActivityController<? extends Activity> controller) {
		// setup creates, starts, resumes and shows the activity; two seconds of settling let
		// loaded content appear before the texts are printed.
		Activity activity = controller.setup().get();
		settle(2000);
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : texts(activity.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
		return activity;
	}
}
