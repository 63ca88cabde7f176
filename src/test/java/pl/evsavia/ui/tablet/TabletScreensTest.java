package pl.evsavia.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Alert;
import pl.evsavia.data.AlertType;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.data.User;
import pl.evsavia.ui.AbstractBaseView;
import pl.evsavia.ui.AbstractBaseViewDialog;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.AlertOptionsView;
import pl.evsavia.ui.AlertsListView;
import pl.evsavia.ui.LoginView;
import pl.evsavia.ui.OptionsView;
import pl.evsavia.ui.RatingsListView;
import pl.evsavia.ui.SplashActivity;

/** The tablet screens: splash, welcome with its dialogs, the main screen's panes, options, turning the device. */
@Config(qualifiers = "xlarge-land")
public class TabletScreensTest extends AppHarness {

	@Test
	public void splashOpensTheTabletWelcomeWhoseLogInDialogOpensTheTabletMain() throws Exception {
		inBackground(() -> {
			User user = new User();
			user.email = "jan@example.pl";
			user.password = "haslo123";
			Data.registerUser(user);
			return null;
		});
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent next = nextStarted(splash);
		assertEquals(WelcomeTabletActivity.class.getName(), next.getComponent().getClassName());

		WelcomeTabletActivity welcome = Robolectric.buildActivity(WelcomeTabletActivity.class, next).setup().get();
		welcome.findViewById(R.id.login_btn).performClick();
		LoginView login = (LoginView) shownInDialog();
		((EditText) login.findViewById(R.id.email_edit)).setText("jan@example.pl");
		((EditText) login.findViewById(R.id.password_edit)).setText("haslo123");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainTabletActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertTrue(Data.isUserLogged());

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(MainTabletActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void optionsOpenAsADialogWhoseLogOutLeadsBackToWelcome() throws Exception {
		logIn("ewa@example.pl", "haslo123");
		MainTabletActivity main = Robolectric.buildActivity(MainTabletActivity.class).setup().get();
		main.findViewById(R.id.options_btn).performClick();
		OptionsView options = (OptionsView) shownInDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> texts(options).contains("ewa@example.pl"));

		options.findViewById(R.id.logout_btn).performClick();
		assertEquals(WelcomeTabletActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(dialog.isShowing());
		assertFalse(Data.isUserLogged());
	}

	@Test
	public void alertsTabListsTheAlertsInTheLeftPaneAndOpensOneInADialog() throws Exception {
		logIn("ala@example.pl", "haslo123");
		server.data.put("ratings", new JSONArray().put(new JSONObject().put("type", 101).put("id", 7).put("shortName", "KGHM").put("name", "KGHM Polska Miedź").put("currentValue", 10.0)));
		Alert alert = new Alert();
		alert.rating = new Rating();
		alert.rating.id = 7;
		alert.rating.category = new RatingsCategory();
		alert.rating.category.id = 101;
		alert.type = AlertType.ALERT_VALUE_ABOVE;
		alert.value = 12;
		inBackground(() -> {
			Data.createAlert(alert);
			return null;
		});
		MainTabletActivity main = Robolectric.buildActivity(MainTabletActivity.class).setup().get();
		main.findViewById(R.id.alerts_btn).performClick();
		settle();
		ListView list = (ListView) ((MainTabletView) main.getContentView()).getLeftPaneView().findViewById(R.id.alerts_list);
		waitFor(() -> list.getCount() == 1);
		assertEquals("KGHM", texts(list.getAdapter().getView(0, null, list)).get(0));

		list.performItemClick(null, 0, 0);
		AlertOptionsView options = (AlertOptionsView) shownInDialog();
		assertEquals("12,00", ((EditText) options.findViewById(R.id.value_edit)).getText().toString());
	}

	@Test
	public void turningTheDeviceKeepsEveryPaneAndTheTab() throws Exception {
		logIn("ola@example.pl", "haslo123");
		ActivityController<MainTabletActivity> controller = Robolectric.buildActivity(MainTabletActivity.class).setup();
		MainTabletActivity main = controller.get();
		main.findViewById(R.id.alerts_btn).performClick();
		settle();
		MainTabletView panes = (MainTabletView) main.getContentView();
		AbstractBaseView left = panes.getLeftPaneView();
		assertTrue(((ActionBarDecorView) left).getMainView() instanceof AlertsListView);

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertSame(main, controller.get());
		MainTabletView turned = (MainTabletView) main.getContentView();
		assertTrue(turned != panes);
		assertSame(left, turned.getLeftPaneView());
		assertEquals(View.VISIBLE, main.findViewById(R.id.left_pane).getVisibility());

		main.findViewById(R.id.alerts_btn).performClick();
		assertSame(left, turned.getLeftPaneView());
		main.findViewById(R.id.ratings_btn).performClick();
		settle();
		assertTrue(((ActionBarDecorView) turned.getLeftPaneView()).getMainView() instanceof RatingsListView);
	}

	/** The view shown in the newest dialog. */
	private static AbstractBaseView shownInDialog() {
		AbstractBaseViewDialog dialog = (AbstractBaseViewDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((ActionBarDecorView) dialog.getView()).getMainView();
	}

	/** Lets the panes' swap animations end. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The next activity the given one starts. */
	private static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
