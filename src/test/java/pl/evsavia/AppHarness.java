/*
 * Base class for Robolectric tests that run the app against a StubServer started fresh for each
 * test. startServer creates the server and the C2dmDevice and starts tracking resumed activities.
 * stopServer pauses what is still resumed, drains the serial AsyncTask executor and the main
 * looper, then stops the server. Robolectric runs main-looper work only when the looper is idled,
 * so waitFor, inBackground and tapOnScreen idle it themselves. runDevice repeats push deliveries,
 * started services and alarms until a round finds nothing to do, and the static helpers build
 * requests and read what a screen shows.
 */
package pl.evsavia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.data.User;
import server.C2dmDevice;
import server.StubServer;

/**
 * Runs the app in Robolectric against the replacement server, started for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * Replaced in every startServer and stopped in stopServer; subclasses read its URL, its data
	 * and the reports it collected.
	 */
	protected StubServer server;
	/** The device's push service (stand-in), see runDevice. */
	protected C2dmDevice device;

	/** The test's resumed activities: its end pauses them, so that no refresh timer of theirs fires in the next test. */
	private final List<Activity> resumed = new ArrayList<>();
	/**
	 * Keeps resumed in step with the app's lifecycle; only resume and pause matter. It stays
	 * registered while stopServer pauses activities, so those pauses still remove their entries.
	 */
	private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
		@Override public void onActivityResumed(Activity activity) { resumed.add(activity); }
		@Override public void onActivityPaused(Activity activity) { resumed.remove(activity); }
		@Override public void onActivityCreated(Activity activity, Bundle state) { }
		@Override public void onActivityStarted(Activity activity) { }
		@Override public void onActivityStopped(Activity activity) { }
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
		@Override public void onActivityDestroyed(Activity activity) { }
	};

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		device = new C2dmDevice(RuntimeEnvironment.getApplication(), server);
		// Registered after the server and device exist, so every activity the test resumes from
		// here on is tracked.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
	}

	/** Lets the app's pending AsyncTasks end within the test, so none ends in the next one. */
	@After
	public void stopServer() throws Exception {
		// Iterates over a copy because each pause calls onActivityPaused, which removes the
		// activity from resumed; looping over the list itself would throw
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<>(resumed)) {
			new Instrumentation().callActivityOnPause(activity);
		}
		RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
		// Each round queues a no-op behind the app's tasks on the serial executor and waits for
		// it, so every earlier task has finished; idling then runs their main-thread callbacks.
		// The second round catches tasks those callbacks queued.
		for (int round = 0; round < 2; round++) {
			inBackground(() -> null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Stopped last, so the tasks drained above could still reach it.
		server.stop();
	}

	/** Runs the main looper until the condition holds; the app's AsyncTasks work on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		// One-minute limit; fail throws an AssertionError, which is the only way out besides the
		// condition holding.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			// Runs what background threads posted to the main looper, such as AsyncTask results,
			// before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The 10 ms sleep gives background threads time to progress without spinning.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs what was posted together with the event that made the condition true,
		// so the caller asserts on a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Plays the device for what the app asked of it, until nothing is left: the push service
	 * answers the app's requests and delivers what the server sent, the alarms set fire and the
	 * app's services started run.
	 */
	@SuppressWarnings("unchecked")
	public void runDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// done counts the work found in a round and starts at 1 so the first round runs. The loop
		// stops after a round with no work, or after 10 rounds if alarms stay scheduled. Example:
		// round one delivers one push and fires one alarm (done 2), round two finds nothing (done
		// 0) and ends.
		for (int round = 0, done = 1; done > 0 && round < 10; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The device's delivery result seeds this round's count; started services and fired
			// alarms add to it.
			done = device.deliver();
			Intent started;
			// Each started-service intent goes to the device first. Intents it does not take are
			// built by their component's class name, created and given one start command with
			// flags 0 and start id 1.
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				done++;
				if (!device.handle(started)) {
					Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started).create().startCommand(0, 1);
				}
			}
			// Fires a copy of the scheduled list, so alarms that firing adds or removes do not
			// disturb the loop.
			for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
				done++;
				alarms.fireAlarm(alarm);
			}
		}
	}

	/**
	 * Runs a Data call off the main thread, as the app does, and waits for it. It goes after the
	 * app's AsyncTasks, which run one at a time: the app's clients serve one call at a time. A call
	 * made inside another runs at once.
	 */
	public static <T> T inBackground(Callable<T> call) throws Exception {
		// Off the main thread, for example inside another inBackground call that already runs on
		// the executor, the call runs at once. Queueing it on the one-at-a-time executor from that
		// executor's own thread would wait on itself.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return call.call();
		}
		FutureTask<T> task = new FutureTask<T>(call);
		// The serial executor runs this after every task the app queued before it. get throws
		// TimeoutException after 60 s and wraps an exception thrown by the call in
		// ExecutionException.
		AsyncTask.SERIAL_EXECUTOR.execute(task);
		return task.get(60, TimeUnit.SECONDS);
	}

	/** Registers an account on the server, as the register screen does. */
	public static void register(String email, String password) throws Exception {
		// Only the email and password of the User are set before registerUser gets it.
		inBackground(() -> {
			User user = new User();
			user.email = email;
			user.password = password;
			Data.registerUser(user);
			return null;
		});
	}

	/** Registers an account on the server and logs the app in with it. */
	public static void logIn(String email, String password) throws Exception {
		// Two separate background calls, so the account exists on the server before loginUser
		// runs.
		register(email, password);
		inBackground(() -> {
			Data.loginUser(email, password);
			return null;
		});
	}

	/**
	 * Taps the middle of a view through its window, once views that faded out are gone and a frame
	 * is drawn (which ends scrolls that ran): a view laid over it gets the tap instead.
	 */
	public static void tapOnScreen(View view) {
		// Advances the main looper clock by a second and runs the delayed messages that fall due,
		// such as the end of a fade-out.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// Runs a draw pass on a 1x1 bitmap; only the pass matters, not the pixels.
		view.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Example: a view at (100, 200) in its window, 80 by 40 pixels, is tapped at (140, 220).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Sending the events to the root view lets normal hit-testing choose the receiver, so a
		// view on top wins. The up event follows 50 ms after the down at the same point.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quote as the app's requests name it: its own number and its category's. */
	public static Rating rating(int category, int id) {
		// Only the two ids are set, which is all the app's requests use.
		Rating rating = new Rating();
		rating.id = id;
		rating.category = new RatingsCategory();
		rating.category.id = category;
		return rating;
	}

	/** The texts shown under a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Invisible and gone views add nothing, and this return also skips their children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Texts come depth-first: a view's own text before its children's, children in index
		// order. Empty texts are left out, so a row with a title and an empty subtitle adds one
		// string.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
