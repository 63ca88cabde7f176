/*
 * Tests the splash screen without the stub server: first that it shows its layout with the app
 * name after the application set up persistence, then that a splash destroyed while its login
 * check is still pending neither leaves a dialog showing nor opens an activity. The second test
 * holds back the serial AsyncTask executor with a latch so that the destroy happens before the
 * check ends.
 */
package pl.evsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.evsavia.data.Data;
import pl.evsavia.ui.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startsToTheSplashLayoutWithTheApplicationSetUp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash layout is the first child of the content view, and its second child holds the
		// app name.
		ViewGroup splashLayout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		TextView name = (TextView) splashLayout.getChildAt(1);
		assertEquals(splash.getString(R.string.app_name), name.getText().toString());
		assertNotNull(Data.getPersistence().getPersistence());
	}

	/** Rotated or left while the login is checked: the splash leaves no dialog and opens nothing. */
	@Test
	public void aSplashDestroyedDuringTheLoginCheckLeavesNoDialogAndOpensNothing() throws Exception {
		// This blocked task holds the serial executor, so the login check queued behind it cannot
		// end before the splash is destroyed.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<Void>(() -> {
			hold.await();
			return null;
		}));
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// A touch moves the splash on and starts the login check; the dialog it shows is kept for
		// the final assertion.
		controller.get().onTouchEvent(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		controller.pause().stop().destroy();
		hold.countDown();
		// The no-op waits behind the released task and the login check; idling then runs the
		// check's main-thread result on the destroyed splash.
		AppHarness.inBackground(() -> null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
