/*
 * Checks push messaging from start to finish against the harness's server. Logging in registers a
 * token, which the server keeps under the account's phones. A failed registration broadcast leaves
 * the stored token alone. Both a met alert and a test push show up as the notification tagged
 * "C2DM". Every test starts from the logged-in state that the @Before method sets up, which waits
 * for the upload to finish first. Notifications are read through Robolectric's shadow notification
 * manager, and their text is read by inflating the notification's content view.
 */
package pl.evsavia.data.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Alert;
import pl.evsavia.data.AlertType;
import pl.evsavia.data.Data;
import pl.evsavia.data.Options;
import pl.evsavia.ui.phone.MainPhoneActivity;
import server.Quotes;

public class C2dmTest extends AppHarness {
	private List<String> phones;

	@Before
	public void logInOnThePhone() throws Exception {
		logIn("push@example.com", "haslo123");
		// Kept for the first test, which expects it to hold exactly the one token the device
		// stored.
		phones = server.accounts.byEmail("push@example.com").get("phones", ArrayList::new);
		runDevice();
		// the upload done, no retry is left scheduled
		waitFor(() -> Data.getPersistence().getC2dmTokenNextUpdateInterval() == -1);
	}

	@Test
	public void logInRegistersThePhoneAndUploadsItsToken() {
		// A list of exactly one element means the phone was registered once, with the same token
		// the device kept, not twice and not with another value.
		assertEquals(List.of(Data.getPersistence().getC2dmToken()), phones);
	}

	@Test
	public void aRegistrationErrorKeepsTheTokenAndASecondUploadKeepsTheWakeLockCount() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String token = Data.getPersistence().getC2dmToken();
		// This registration broadcast carries only an "error" extra and is addressed to the app's
		// own package and category; idling the main looper delivers it to the receiver.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		shadowOf(Looper.getMainLooper()).idle();
		// The error must neither clear nor replace the token that logIn stored.
		assertEquals(token, Data.getPersistence().getC2dmToken());

		Intent upload = new Intent(app, TokenUploadService.class).putExtra(TokenUploadService.EXTRA_TOKEN, token);
		// Two start commands, with start ids 1 and 2, are sent for the same upload, so the service
		// handles a second upload while the first may still hold the wake lock.
		ServiceController<TokenUploadService> service = Robolectric.buildService(TokenUploadService.class, upload).create();
		service.startCommand(0, 1);
		service.startCommand(0, 2);
		// Waits for the background work queued before it, so both uploads have finished; the idle
		// that follows runs their main-thread ends.
		inBackground(() -> null);
		shadowOf(Looper.getMainLooper()).idle();
		// After both uploads the latest wake lock must be released, which holds only if every
		// acquire was matched by one release.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aTriggeredAlertIsPushedAsANotificationThatOpensTheMainScreen() throws Exception {
		Options options = new Options();
		// With push alerts switched on in the options, meeting the alert is delivered as a push
		// notification.
		options.alertsPush = true;
		Alert alert = new Alert();
		alert.rating = rating(101, 1002);
		alert.type = AlertType.ALERT_VALUE_ABOVE;
		// The quote of 10 is below the alert's value of 12, so the alert is still pending when it
		// is created; the quote of 12.5 set afterwards passes it, and getAlerts then reads the
		// alerts after that change.
		alert.value = 12;
		quote(10);
		inBackground(() -> {
			Data.setOptions(options);
			Data.createAlert(alert);
			return null;
		});
		quote(12.5);
		inBackground(Data::getAlerts);
		runDevice();

		// The notification carries the quote's short name and the new value, "KGH: 12.5", and its
		// content intent opens MainPhoneActivity.
		Notification notification = shown();
		assertEquals("Alert", notification.tickerText);
		assertEquals("KGH: 12.5", text(notification));
		assertEquals(MainPhoneActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Android 8 and later show a notification without a channel only from an app that targets 25 or less.
		assertTrue(notification.getChannelId() != null || RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 26);
	}

	@Test
	public void aMessageWithoutParamsIsTheTitle() throws Exception {
		inBackground(() -> {
			Data.testPush("Tytuł", "Nowa wiadomość");
			return null;
		});
		runDevice();
		// With no params, "Nowa wiadomość" becomes the ticker text, and the text field of the
		// content view is left empty.
		assertEquals("Nowa wiadomość", shown().tickerText);
		assertEquals("", text(shown()));
	}

	/** Sets the current value of KGHM (category 101, id 1002) in the server's data. */
	private void quote(double value) throws Exception {
		Quotes.setPrice(server.data, 101, 1002, value);
	}

	private static Notification shown() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the notification posted with tag "C2DM" and id 0; a later post with the same tag
		// and id replaces an earlier one.
		return shadowOf(manager).getNotification("C2DM", 0);
	}

	private static String text(Notification notification) {
		Context context = RuntimeEnvironment.getApplication();
		// A Notification holds no TextView of its own, so its RemoteViews are inflated into a
		// throwaway FrameLayout parent and the view with id R.id.text is read from there.
		return ((TextView) notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.text)).getText().toString();
	}
}
