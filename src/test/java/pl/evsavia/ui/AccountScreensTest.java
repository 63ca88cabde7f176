/*
 * Drives the phone's account screens through their views against the harness's server. It covers
 * splash routing by log-in state, logging in with a wrong password and then the right one,
 * registration with valid, unusual and rejected input, the conditions screen and the password
 * reminder. Screens stack inside WelcomePhoneActivity's content view, so after each click the test
 * reads the current screen with getTopView. Results are judged from the toasts shown, the next
 * activity started, Data's log-in state and the server's accounts.
 */
package pl.evsavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.ui.phone.MainPhoneActivity;
import pl.evsavia.ui.phone.WelcomePhoneActivity;

/** Splash, welcome, log-in, registration, conditions and password reminder on the phone. */
public class AccountScreensTest extends AppHarness {

	@Test
	public void splashOpensWelcomeWhenLoggedOutAndMainWhenLoggedIn() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A touch on the splash screen moves it on to the next screen; nextStarted reads which
		// activity that was.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(WelcomePhoneActivity.class.getName(), nextStarted(splash));
		assertTrue(splash.isFinishing());

		// This second splash is built after logIn, so the same touch now routes to the main screen
		// instead of welcome.
		logIn("jan@example.pl", "haslo123");
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(MainPhoneActivity.class.getName(), nextStarted(splash));
	}

	@Test
	public void logInFromWelcomeShowsTheMessageOnAWrongPasswordThenOpensMain() throws Exception {
		register("anna@example.pl", "haslo123");
		WelcomePhoneActivity welcome = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		welcome.findViewById(R.id.login_btn).performClick();
		// The log-in button puts LoginView on top of the welcome content's stack.
		AbstractBaseView login = welcome.getContentView().getTopView();
		assertTrue(login instanceof LoginView);
		// The first text in the content view belongs to the title bar, which must read the log-in
		// title.
		assertEquals(welcome.getString(R.string.login), texts(welcome.getContentView()).get(0));

		type(login, R.id.email_edit, "anna@example.pl");
		type(login, R.id.password_edit, "haslo124");
		login.findViewById(R.id.show_password_check).performClick();
		// Checking "show password" switches the field to visible-password text, so the typed
		// password can be read.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) login.findViewById(R.id.password_edit)).getInputType());
		login.findViewById(R.id.login_btn).performClick();
		// The server refuses the wrong password "haslo124", so the refusal arrives asynchronously
		// as the credentials_invalid toast; no main screen starts and the user stays logged out.
		waitFor(() -> ShadowToast.showedToast(welcome.getString(R.string.credentials_invalid)));
		assertFalse(Data.isUserLogged());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		type(login, R.id.password_edit, "haslo123");
		login.findViewById(R.id.login_btn).performClick();
		// Only the correct password opens the main screen and finishes the welcome activity.
		assertEquals(MainPhoneActivity.class.getName(), nextStarted(welcome));
		assertTrue(welcome.isFinishing());
		assertTrue(Data.isUserLogged());
	}

	@Test
	public void registerCreatesTheAccountLogsInAndOpensMain() throws Exception {
		WelcomePhoneActivity welcome = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		AbstractBaseView register = openRegister(welcome);
		assertTrue(register instanceof RegisterView);

		sendRegistration(register, "ola@example.pl", "haslo123");
		// A successful registration logs the user in at once: the main screen opens, the server
		// has the account, and the stored e-mail is the one typed.
		assertEquals(MainPhoneActivity.class.getName(), nextStarted(welcome));
		assertTrue(ShadowToast.showedToast(welcome.getString(R.string.register_success1)));
		assertNotNull(server.accounts.byEmail("ola@example.pl"));
		assertEquals("ola@example.pl", Data.getPersistence().getUserEmail());
		assertTrue(Data.isUserLogged());
	}

	@Test
	public void registerTakesCapitalsInTheEmailAndPolishLettersInThePassword() throws Exception {
		WelcomePhoneActivity welcome = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		AbstractBaseView register = openRegister(welcome);

		// Capitals in the e-mail and Polish letters in the password must pass both the app's
		// checks and the server.
		sendRegistration(register, "Ola.Nowak@Example.pl", "zażółć123");
		assertEquals(MainPhoneActivity.class.getName(), nextStarted(welcome));
		assertTrue(Data.isUserLogged());
	}

	@Test
	public void registerRejectsAnInvalidEmailAWeakPasswordAndATakenEmail() throws Exception {
		register("ola@example.pl", "haslo123");
		WelcomePhoneActivity welcome = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		AbstractBaseView register = openRegister(welcome);

		sendRegistration(register, "ola.example.pl", "haslo123");
		// The e-mail without "@" is refused locally, before any request is made, so the toast can
		// be read at once.
		assertEquals(welcome.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());

		sendRegistration(register, "ala@example.pl", "haslooo");
		assertTrue(ShadowToast.showedToast(welcome.getString(R.string.password_invalid)));
		// The weak password is also refused locally, so the server never gets an account for this
		// e-mail.
		assertNull(server.accounts.byEmail("ala@example.pl"));

		sendRegistration(register, "ola@example.pl", "innehaslo1");
		// The taken e-mail passes the local checks and is refused only by the server's answer, so
		// the test waits for the register_failed toast.
		waitFor(() -> ShadowToast.showedToast(welcome.getString(R.string.register_failed)));
		assertFalse(Data.isUserLogged());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void conditionsTextOpensTheConditions() {
		WelcomePhoneActivity welcome = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		welcome.findViewById(R.id.register_btn).performClick();
		// accept_conditions on the register screen opens ConditionsView; its first text is the
		// regulation title, while the frame's title reads conditions.
		welcome.getContentView().getTopView().findViewById(R.id.accept_conditions).performClick();
		AbstractBaseView conditions = welcome.getContentView().getTopView();
		assertTrue(conditions instanceof ConditionsView);
		assertEquals(welcome.getString(R.string.law_regulation), texts(conditions).get(0));
		assertEquals(welcome.getString(R.string.conditions), texts(welcome.getContentView()).get(0));
	}

	@Test
	public void resetPasswordAsksForAKnownEmail() throws Exception {
		register("ewa@example.pl", "haslo123");
		WelcomePhoneActivity welcome = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		welcome.findViewById(R.id.login_btn).performClick();
		welcome.getContentView().getTopView().findViewById(R.id.forget_password_btn).performClick();
		AbstractBaseView reset = welcome.getContentView().getTopView();
		assertTrue(reset instanceof ResetPasswordView);

		type(reset, R.id.email_edit, "nikt@example.pl");
		reset.findViewById(R.id.ok_btn).performClick();
		// An e-mail the server doesn't know gives reset_password_error and leaves the reminder
		// screen on top.
		waitFor(() -> ShadowToast.showedToast(welcome.getString(R.string.reset_password_error)));
		assertTrue(welcome.getContentView().getTopView() instanceof ResetPasswordView);

		// Spaces around a known e-mail don't stop the reminder: once the request succeeds, the
		// screen returns to LoginView.
		type(reset, R.id.email_edit, " ewa@example.pl ");
		reset.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> welcome.getContentView().getTopView() instanceof LoginView);
	}


	/** Opens the register screen from the welcome screen. */
	private static AbstractBaseView openRegister(WelcomePhoneActivity welcome) {
		welcome.findViewById(R.id.register_btn).performClick();
		return welcome.getContentView().getTopView();
	}

	/** Fills in the register screen and sends it. */
	private static void sendRegistration(AbstractBaseView register, String email, String password) {
		type(register, R.id.email_edit, email);
		type(register, R.id.password_edit, password);
		register.findViewById(R.id.register_btn).performClick();
	}

	private static void type(AbstractBaseView view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	/** The class name of the next activity the given one starts. */
	private static String nextStarted(Activity activity) {
		// peekNextStartedActivity leaves the intent in place while waiting; getNextStartedActivity
		// then takes it, so a second call sees only an activity started later.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
