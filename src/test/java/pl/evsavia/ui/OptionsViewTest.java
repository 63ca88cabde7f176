/*
 * Drives the options phone screen against the harness's server, checking what it saves, what it
 * refuses, log-out and re-login after an expired token. Each test logs in, then builds the
 * activity through openOptions, which blocks until the screen shows EMAIL. It then fills fields
 * with type and check, presses a button, and reads the outcome from toasts, from Data getters run
 * through inBackground, or from the server's account record. The options field is shared state set
 * by openOptions, so type and check work only after it.
 */
package pl.evsavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.ui.phone.MainPhoneActivity;
import pl.evsavia.ui.phone.OptionsPhoneActivity;
import pl.evsavia.ui.phone.WelcomePhoneActivity;

/** The options screen: the account's settings kept on the server, checks, log-out, re-login. */
public class OptionsViewTest extends AppHarness {
	/**
	 * Both the login and the address openOptions waits for, so a test must be logged in as this
	 * account when it opens the screen.
	 */
	private static final String EMAIL = "jan@example.pl";

	private OptionsPhoneActivity options;

	@Test
	public void savesNickNamePushOptionsRefreshIntervalRealtimeAndNewPassword() throws Exception {
		logIn(EMAIL, "haslo123");
		// Set before the screen is built, because the realtime block's visibility is read when the
		// screen opens; without it the block is GONE, as the next test expects.
		server.accounts.byEmail(EMAIL).onlineAccess = true;
		openOptions();
		assertEquals(View.VISIBLE, options.findViewById(R.id.realtime_ratings).getVisibility());

		type(R.id.signature_edit, "Jan1");
		check(R.id.alerts_push_check);
		check(R.id.realtime_ratings_check);
		((SeekBar) options.findViewById(R.id.ratings_refresh_bar)).setProgress(4);
		// Progress 4 is expected to read "5 min." here and to be stored as an interval of 5 after
		// saving.
		assertEquals("5 min.", ((TextView) options.findViewById(R.id.ratings_refresh_txt)).getText().toString());
		type(R.id.new_password_edit, "nowe123");
		type(R.id.new_password_repeat_edit, "nowe123");
		options.findViewById(R.id.ok_btn).performClick();
		// Saving reaches the server off the UI thread, so nothing is read back until the saved
		// toast has appeared.
		waitFor(() -> ShadowToast.showedToast(options.getString(R.string.options_saved)));

		assertEquals("Jan1", inBackground(Data::getUserNickName));
		// Only slot 0 of the account's push values is expected to switch on; slot 2 stays 0.
		assertEquals(1, server.accounts.byEmail(EMAIL).get("push", () -> new int[4])[0]);
		assertEquals(0, server.accounts.byEmail(EMAIL).get("push", () -> new int[4])[2]);
		assertTrue(inBackground(Data::getRealtimeRatingsMode).second);
		assertEquals(5, Data.getPersistence().getRatingsAutoRefreshInterval());
		// Logging in with the new password checks that the server took the change.
		inBackground(() -> {
			Data.loginUser(EMAIL, "nowe123");
			return null;
		});
	}

	@Test
	public void rejectsABadNewPasswordAndSignatureWithoutSaving() throws Exception {
		logIn(EMAIL, "haslo123");
		openOptions();
		// Without online access the realtime block stays hidden.
		assertEquals(View.GONE, options.findViewById(R.id.realtime_ratings).getVisibility());

		type(R.id.new_password_edit, "abc");
		options.findViewById(R.id.ok_btn).performClick();
		// Checked at once with no waitFor, because these refusals come from the click itself
		// before anything is sent; "abc" is refused for its form alone.
		assertTrue(ShadowToast.showedToast(options.getString(R.string.password_invalid)));
		type(R.id.new_password_edit, "abc123");
		type(R.id.new_password_repeat_edit, "abc124");
		options.findViewById(R.id.ok_btn).performClick();
		assertEquals(options.getString(R.string.passwords_differ), ShadowToast.getTextOfLatestToast());

		// The password is cleared so the signature checks are reached; an empty password does not
		// count as a change.
		type(R.id.new_password_edit, "");
		// A signature of only a space counts as no signature.
		type(R.id.signature_edit, " ");
		options.findViewById(R.id.ok_btn).performClick();
		assertEquals(options.getString(R.string.put_signature), ShadowToast.getTextOfLatestToast());
		type(R.id.signature_edit, "Jan K");
		options.findViewById(R.id.ok_btn).performClick();
		// "Jan K" is refused with the hint, and since every attempt was refused the nickname is
		// still empty.
		assertEquals(options.getString(R.string.signature_hint), ShadowToast.getTextOfLatestToast());
		assertEquals("", inBackground(Data::getUserNickName));
	}

	@Test
	public void serverErrorCodeReachesTheScreenAsItsMessage() throws Exception {
		// Another account takes "Jan1" first, so the server rejects it for EMAIL with an error
		// code that the screen shows as signature_duplicate.
		logIn("ola@example.pl", "haslo123");
		inBackground(() -> {
			Data.setUserNickName("Jan1");
			return null;
		});
		logIn(EMAIL, "haslo123");
		openOptions();
		type(R.id.signature_edit, "Jan1");
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> ShadowToast.showedToast(options.getString(R.string.signature_duplicate)));
		assertEquals("", inBackground(Data::getUserNickName));
	}

	@Test
	public void logOutClosesMainAndOpensWelcome() throws Exception {
		logIn(EMAIL, "haslo123");
		// The main screen is built first so the test can check that log-out also finishes it.
		MainPhoneActivity main = Robolectric.buildActivity(MainPhoneActivity.class).setup().get();
		openOptions();
		options.findViewById(R.id.logout_btn).performClick();
		waitFor(() -> shadowOf(options).peekNextStartedActivity() != null);
		assertEquals(WelcomePhoneActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertTrue(options.isFinishing());
		assertTrue(main.isFinishing());
		assertFalse(Data.isUserLogged());
	}

	@Test
	public void anExpiredTokenLogsInAgainAndTheCallSucceeds() throws Exception {
		logIn(EMAIL, "haslo123");
		// Kept so that a changed value afterwards shows that a fresh login happened.
		String token = Data.getPersistence().getLoggedUserId();
		server.accounts.expireTokens();
		// Opening the screen calls the server with the expired token, which must trigger the new
		// login.
		openOptions();
		assertNotEquals(token, Data.getPersistence().getLoggedUserId());
	}

	/** Opens the options screen and waits for it to show the account's e-mail. */
	private void openOptions() {
		options = Robolectric.buildActivity(OptionsPhoneActivity.class).setup().get();
		waitFor(() -> EMAIL.equals(((TextView) options.findViewById(R.id.email_txt)).getText().toString()));
	}

	private void type(int id, String text) {
		((EditText) options.findViewById(id)).setText(text);
	}

	private void check(int id) {
		((CheckBox) options.findViewById(id)).setChecked(true);
	}
}
