/*
 * Exercises the phone's main activity. The quotes tab is shown and checked by default. The alerts
 * button swaps the pane, sets the title and saves the choice. A new activity restores the saved
 * tab, and the menu button starts the options activity. The second activity reads the choice the
 * first stored through Data's persistence, so the steps must run in this order.
 */
package pl.evsavia.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.ui.AlertsListView;
import pl.evsavia.ui.RatingsListView;

/** The phone's main frame: tab buttons, the remembered tab and the menu button. */
public class MainPhoneActivityTest extends AppHarness {

	@Test
	public void tabsSwitchThePaneTheLastOneIsRememberedAndTheMenuOpensOptions() throws Exception {
		logIn("jan@example.pl", "haslo123");
		MainPhoneActivity main = Robolectric.buildActivity(MainPhoneActivity.class).setup().get();
		MainPhoneView frame = (MainPhoneView) main.getContentView();
		assertTrue(frame.getMainView().getTopView() instanceof RatingsListView);
		assertTrue(((RadioButton) frame.ratingsBtn).isChecked());

		frame.alertsBtn.performClick();
		assertTrue(frame.getMainView().getTopView() instanceof AlertsListView);
		assertEquals(main.getString(R.string.alerts), ((TextView) frame.findViewById(R.id.title_txt)).getText().toString());
		// The pressed tab is stored as soon as it is clicked, before any activity is rebuilt.
		assertEquals(MainPhoneView.MenuType.ALERTS, Data.getPersistence().getMenuButtonPressed());

		MainPhoneActivity again = Robolectric.buildActivity(MainPhoneActivity.class).setup().get();
		MainPhoneView frameAgain = (MainPhoneView) again.getContentView();
		assertTrue(frameAgain.getMainView().getTopView() instanceof AlertsListView);
		// The restored tab's button is checked as well as its pane shown, so the two stay in step.
		assertTrue(((RadioButton) frameAgain.alertsBtn).isChecked());

		again.findViewById(R.id.menu_btn).performClick();
		assertEquals(OptionsPhoneActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
