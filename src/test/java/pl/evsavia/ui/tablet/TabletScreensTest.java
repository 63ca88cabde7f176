/*
 * Runs the tablet activities under an extra-large landscape configuration. It covers splash to
 * welcome to main; the log-in, reset and options dialogs; and the alerts, quotes, wallets, game
 * and news tabs across the left, main and right panes. It also checks that the panes survive
 * rotation. Every activity is started through start, so closeActivities can tear it down after the
 * test. Helpers wait for rows before tapping, read the view in the newest dialog, let the main
 * looper run a second before measuring panes, and take the next started intent off an activity.
 */
package pl.evsavia.ui.tablet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Alert;
import pl.evsavia.data.AlertType;
import pl.evsavia.data.ChartType;
import pl.evsavia.data.Data;
import pl.evsavia.data.GameWallet;
import pl.evsavia.data.News;
import pl.evsavia.data.Wallet;
import pl.evsavia.ui.AbstractBaseView;
import pl.evsavia.ui.AbstractBaseViewDialog;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.AlertOptionsView;
import pl.evsavia.ui.ESPIListView;
import pl.evsavia.ui.GameWalletDetailsView;
import pl.evsavia.ui.GameWalletStatisticsView;
import pl.evsavia.ui.LoginView;
import pl.evsavia.ui.NewsDetailsView;
import pl.evsavia.ui.OptionsView;
import pl.evsavia.ui.RatingsListView;
import pl.evsavia.ui.ResetPasswordView;
import pl.evsavia.ui.SplashActivity;
import pl.evsavia.ui.WalletDetailsView;
import pl.evsavia.ui.WalletStatisticsView;
import pl.evsavia.ui.view.PlotView;

/** The tablet screens: splash, welcome with its dialogs, the main screen's panes, options, turning the device. */
@Config(qualifiers = "xlarge-land")
public class TabletScreensTest extends AppHarness {

	/**
	 * Controllers of the activities this test started; each one is torn down after the test.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Closes the activities, so that their timers and views stop working for later tests. */
	@After
	public void closeActivities() {
		for (ActivityController<?> controller : started) {
			// Takes each activity back down through pause, stop and destroy, the reverse of setup.
			controller.pause().stop().destroy();
		}
	}

	private <A extends Activity> A start(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	@Test
	public void splashOpensTheTabletWelcomeWhoseLogInDialogOpensTheTabletMain() throws Exception {
		// The user is registered but not logged in, so the splash leads to the welcome screen
		// first.
		register("jan@example.pl", "haslo123");
		SplashActivity splash = start(SplashActivity.class, null);
		// One touch-down is enough for the splash to start the next activity.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent next = nextStarted(splash);
		assertEquals(WelcomeTabletActivity.class.getName(), next.getComponent().getClassName());

		WelcomeTabletActivity welcome = start(WelcomeTabletActivity.class, next);
		welcome.findViewById(R.id.login_btn).performClick();
		LoginView login = (LoginView) shownInDialog();
		// Lets the dialog lay out before its buttons are measured.
		settle();
		for (int button : new int[] { R.id.cancel_btn, R.id.login_btn, R.id.forget_password_btn }) {
			// Each button must fit whole once scrolled into view, so none is cut off inside the
			// dialog.
			assertTrue(wholeOnScreen(login.findViewById(button)));
		}
		login.findViewById(R.id.forget_password_btn).performClick();
		assertTrue(shownInDialog() instanceof ResetPasswordView);
		// Back leaves the reset view; the log-in view taken earlier is filled in and used next.
		welcome.onBackPressed();
		((EditText) login.findViewById(R.id.email_edit)).setText("jan@example.pl");
		((EditText) login.findViewById(R.id.password_edit)).setText("haslo123");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainTabletActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertTrue(Data.isUserLogged());

		// A second splash, with the user now logged in, goes straight to the tablet main screen.
		splash = start(SplashActivity.class, null);
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(MainTabletActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void optionsOpenAsADialogWhoseLogOutLeadsBackToWelcome() throws Exception {
		logIn("ewa@example.pl", "haslo123");
		MainTabletActivity main = start(MainTabletActivity.class, null);
		main.findViewById(R.id.options_btn).performClick();
		OptionsView options = (OptionsView) shownInDialog();
		// Taken before logging out so that this same dialog can be checked as closed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> texts(options).contains("ewa@example.pl"));

		options.findViewById(R.id.logout_btn).performClick();
		assertEquals(WelcomeTabletActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Logging out closes the options dialog along with the activity.
		assertFalse(dialog.isShowing());
		assertFalse(Data.isUserLogged());
	}

	@Test
	public void alertsTabListsTheAlertsInTheLeftPaneAndOpensOneInADialog() throws Exception {
		logIn("ala@example.pl", "haslo123");
		Alert alert = new Alert();
		alert.rating = rating(101, 1002);
		alert.type = AlertType.ALERT_VALUE_ABOVE;
		alert.value = 120;
		inBackground(() -> {
			Data.createAlert(alert);
			return null;
		});
		MainTabletActivity main = start(MainTabletActivity.class, null);
		main.findViewById(R.id.alerts_btn).performClick();
		settle();
		ListView list = (ListView) ((MainTabletView) main.getContentView()).getLeftPaneView().findViewById(R.id.alerts_list);
		waitFor(() -> list.getCount() == 1);
		// The row is built straight from the adapter, which does not depend on the list having
		// laid out its children.
		assertEquals("KGH", texts(list.getAdapter().getView(0, null, list)).get(0));

		list.performItemClick(null, 0, 0);
		AlertOptionsView options = (AlertOptionsView) shownInDialog();
		// The value 120 is shown with two decimals and a decimal comma.
		assertEquals("120,00", ((EditText) options.findViewById(R.id.value_edit)).getText().toString());
	}

	@Test
	public void quoteFromTheLeftPaneOpensItsDetailsInTheMainPaneWithItsReportsAndChartKinds() throws Exception {
		logIn("jan@example.pl", "haslo123");
		MainTabletActivity main = start(MainTabletActivity.class, null);
		MainTabletView panes = (MainTabletView) main.getContentView();
		tap((ListView) panes.getLeftPaneView().findViewById(R.id.ratings_list), "PKN");
		ActionBarDecorView decor = (ActionBarDecorView) panes.getMainPaneView();
		TabletRatingDetailsView details = (TabletRatingDetailsView) decor.getMainView();
		waitFor(() -> texts(details).contains("62.50"));
		// Actions 1 and 4, used below, open the ESPI list and the chart period picker.
		assertEquals(asList("Wykres", "PKNORLEN", "Wiadomości spółki", "ESPI", "Oferty", "Ustawienia"), texts(decor.getActionBarView()));

		ViewGroup actions = (ViewGroup) decor.findViewById(R.id.actions_lay);
		actions.getChildAt(1).performClick();
		ESPIListView espi = (ESPIListView) shownInDialog();
		waitFor(() -> texts(espi).contains("Zawarcie znaczącej umowy"));
		main.onBackPressed();
		// Back on the activity closes the newest dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		actions.getChildAt(4).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(asList("1 dzień", "1 dzień (szczegóły)", "5 dni", "1 miesiąc", "3 miesiące", "6 miesięcy", "1 rok", "2 lata"), asList(shadowOf(picker).getItems()));
		// Item 6 is the period checked below as CHART_1_YEAR.
		shadowOf(picker).clickOnItem(6);
		PlotView plot = (PlotView) details.findViewById(R.id.plot_view);
		// Both conditions must hold: a chart of the right type may not have its values yet.
		waitFor(() -> plot.getChart().type == ChartType.CHART_1_YEAR && plot.getChart().values != null);
	}

	@Test
	public void ebiReportOpensInADialogFromTheQuotesEbiList() throws Exception {
		logIn("jan@example.pl", "haslo123");
		MainTabletActivity main = start(MainTabletActivity.class, null);
		AbstractBaseView list = ((MainTabletView) main.getContentView()).getLeftPaneView();
		// More than one child in the strip means the categories beyond the first have arrived.
		waitFor(() -> ((ViewGroup) list.findViewById(R.id.categories_lay)).getChildCount() > 1);
		((ViewGroup) list.findViewById(R.id.categories_lay)).getChildAt(1).performClick();
		tap((ListView) list.findViewById(R.id.ratings_list), "GMS");
		ViewGroup actions = (ViewGroup) ((MainTabletView) main.getContentView()).getMainPaneView().findViewById(R.id.actions_lay);
		// Action 2 in the main pane opens the EBI list in a dialog.
		actions.getChildAt(2).performClick();
		tap((ListView) shownInDialog().findViewById(R.id.ebi_list), "Zmiana siedziby");
		WebView report = (WebView) shownInDialog().findViewById(R.id.details_web);
		// The shadow records the last data passed to loadDataWithBaseURL; the wait holds until
		// that data contains the report's text.
		waitFor(() -> shadowOf(report).getLastLoadDataWithBaseURL() != null && shadowOf(report).getLastLoadDataWithBaseURL().data.contains("Krakowa"));
	}

	@Test
	public void walletsAndGameTabsFillTheLeftMainAndRightPanesAndNewsTheLeftAndMain() throws Exception {
		logIn("ola@example.pl", "haslo123");
		inBackground(() -> {
			Wallet wallet = new Wallet();
			wallet.title = "Emerytura";
			Data.createUserWallet(wallet);
			GameWallet game = new GameWallet();
			game.title = "Gra";
			Data.createUserGameWallet(game);
			return null;
		});
		MainTabletActivity main = start(MainTabletActivity.class, null);
		MainTabletView panes = (MainTabletView) main.getContentView();
		main.findViewById(R.id.wallets_btn).performClick();
		settle();
		tap((ListView) panes.getLeftPaneView().findViewById(R.id.wallets_list), "Emerytura");
		assertTrue(((ActionBarDecorView) panes.getMainPaneView()).getMainView() instanceof WalletDetailsView);
		// An open wallet fills the main pane with its details and the right pane with its
		// statistics.
		assertTrue(((ActionBarDecorView) panes.getRightPaneView()).getMainView() instanceof WalletStatisticsView);

		main.findViewById(R.id.game_wallets_btn).performClick();
		settle();
		tap((ListView) panes.getLeftPaneView().findViewById(R.id.game_wallets_list), "Gra");
		assertTrue(((ActionBarDecorView) panes.getMainPaneView()).getMainView() instanceof GameWalletDetailsView);
		assertTrue(((ActionBarDecorView) panes.getRightPaneView()).getMainView() instanceof GameWalletStatisticsView);

		main.findViewById(R.id.news_btn).performClick();
		settle();
		// News uses only two panes, so the right pane is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.right_pane).getVisibility());
		ListView news = (ListView) panes.getLeftPaneView().findViewById(R.id.news_list);
		waitFor(() -> news.getCount() > 0);
		// The title is read from the adapter because the news items come from the server.
		String title = ((News) news.getItemAtPosition(0)).title;
		tap(news, title);
		assertTrue(((ActionBarDecorView) panes.getMainPaneView()).getMainView() instanceof NewsDetailsView);
	}

	/** Drawn natively, so that texts take their real widths. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void turningTheDeviceKeepsEveryPaneAndTheTab() throws Exception {
		logIn("ola@example.pl", "haslo123");
		inBackground(() -> {
			Wallet wallet = new Wallet();
			wallet.title = "Emerytura";
			Data.createUserWallet(wallet);
			return null;
		});
		ActivityController<MainTabletActivity> controller = Robolectric.buildActivity(MainTabletActivity.class).setup();
		started.add(controller);
		MainTabletActivity main = controller.get();
		MainTabletView panes = (MainTabletView) main.getContentView();
		main.findViewById(R.id.wallets_btn).performClick();
		settle();
		tap((ListView) panes.getLeftPaneView().findViewById(R.id.wallets_list), "Emerytura");
		// Kept so the test can check after rotation that the same pane views are reused.
		List<AbstractBaseView> shown = asList(panes.getLeftPaneView(), panes.getMainPaneView(), panes.getRightPaneView());
		// A third of the width for each pane; the tabs sit in a row of their own below them.
		assertEquals(asList(320, 320, 320), paneWidths(main));
		// The panes' loads end first, so that no later one lays them out again.
		inBackground(() -> null);
		settle();

		// Adding portrait to the qualifiers and passing the new configuration to the controller
		// keeps the same activity but builds a new content view.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertSame(main, controller.get());
		MainTabletView turned = (MainTabletView) main.getContentView();
		assertTrue(turned != panes);
		assertEquals(shown, asList(turned.getLeftPaneView(), turned.getMainPaneView(), turned.getRightPaneView()));
		// In portrait, the right pane stays shown while the wallet is open.
		assertEquals(View.VISIBLE, main.findViewById(R.id.right_pane).getVisibility());
		// The three panes are equal again, each narrower than in landscape.
		assertEquals(asList(240, 240, 240), paneWidths(main));

		// Tapping the current tab leaves the left pane as it is.
		main.findViewById(R.id.wallets_btn).performClick();
		assertSame(shown.get(0), turned.getLeftPaneView());
		main.findViewById(R.id.ratings_btn).performClick();
		settle();
		assertTrue(((ActionBarDecorView) turned.getLeftPaneView()).getMainView() instanceof RatingsListView);
		// Each quote's symbol on one line in the narrow left pane, beside its values.
		ListView quotes = (ListView) turned.getLeftPaneView().findViewById(R.id.ratings_list);
		waitFor(() -> texts(quotes).contains("KGH"));
		for (int i = 0; i < quotes.getChildCount(); i++) {
			assertEquals(1, ((TextView) quotes.getChildAt(i).findViewById(R.id.short_name_txt)).getLineCount());
		}
		// Switching to quotes empties the main pane until a quote is chosen.
		assertEquals(null, turned.getMainPaneView());

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// In landscape with quotes, the main pane is twice as wide as the left and the right pane
		// is hidden: 320 + 640 is the 960 the three 320 panes filled.
		assertEquals(asList(320, 640, 0), paneWidths(main));
	}

	/** The widths of the left, main and right panes on screen, once the panes' swaps have ended. */
	private static List<Integer> paneWidths(Activity main) {
		// Idling first lets pending swaps finish, so the widths are final.
		settle();
		List<Integer> widths = new ArrayList<Integer>();
		for (int pane : new int[] { R.id.left_pane, R.id.main_pane, R.id.right_pane }) {
			Rect shown = new Rect();
			View view = main.findViewById(pane);
			// A hidden pane, or one with no visible area, counts as 0.
			widths.add(view.isShown() && view.getGlobalVisibleRect(shown) ? shown.width() : 0);
		}
		return widths;
	}

	/** Whether the view is whole on screen once its window has scrolled it into view, as focus does. */
	private static boolean wholeOnScreen(View view) {
		// Passing true makes the scroll happen at once instead of animating.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		Rect shown = new Rect();
		// The view is whole only if its visible rect has its full width and height; a clipped edge
		// gives a smaller rect.
		return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
	}

	/** Waits for a row showing the text and taps it, then lets the panes' swaps end. */
	private static void tap(ListView list, String text) {
		waitFor(() -> texts(list).contains(text));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// Child indexes count from the first laid-out row, so the first visible position
				// is added to get the adapter position; the id passed is 0.
				list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), 0);
				break;
			}
		}
		settle();
	}

	/** The view shown in the newest dialog. */
	private static AbstractBaseView shownInDialog() {
		// The cast fails if the newest dialog is not one of the app's view dialogs.
		AbstractBaseViewDialog dialog = (AbstractBaseViewDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's view is an action bar decor, and its main view is the screen inside it.
		return ((ActionBarDecorView) dialog.getView()).getMainView();
	}

	/** Lets the panes' swap animations end. */
	private static void settle() {
		// One second of main-looper time is allowed for the pane animations to end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The next activity the given one starts. */
	private static Intent nextStarted(Activity activity) {
		// peek leaves the intent queued; the get that follows removes it, so each call returns a
		// new intent.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
