/*
 * Drives the price-alert screens on the phone against the harness's server, whose stored alerts
 * for this account are read back as JSON. Alerts are created either through Data in the background
 * or through AlertOptionsPhoneActivity. That activity is launched by host, a PhoneActivity that
 * setup creates but does not start, and the tests build it from the intent host started. showList
 * puts the alerts list on host, and rows are read from the list's adapter. The KGHM quote starts
 * at 10 and is moved with quote to keep alerts pending or archive them.
 */
package pl.evsavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Alert;
import pl.evsavia.data.AlertType;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.ui.phone.AlertOptionsPhoneActivity;
import pl.evsavia.ui.phone.PhoneActivity;
import server.Quotes;

public class AlertsTest extends AppHarness {
	/** KGHM in the shares (101) and Game Studio on NewConnect (301), from the server's data. */
	private static final int KGH = 1002, GMS = 3001;
	private ActivityController<PhoneActivity> hostController;
	private PhoneActivity host;
	private List<JSONObject> stored;

	@Before
	public void logInWithAQuote() throws Exception {
		logIn("alerty@example.com", "haslo123");
		// Kept for checks of what the server stored; tests compare its size and JSON fields after
		// each save or delete.
		stored = server.accounts.byEmail("alerty@example.com").get("alerts", ArrayList::new);
		quote(10.0);
		// Only created here; showList starts and resumes host after setting the list as its
		// content, so the list is laid out only in tests that show it.
		hostController = Robolectric.buildActivity(PhoneActivity.class).create();
		host = hostController.get();
	}

	@Test
	public void listShowsActiveAndArchivedAlertsAndDeletesArchivedThenAll() throws Exception {
		// With the quote at 10, the alerts below 8 and above 12 both stay pending; moving the
		// quote to 12.5 meets only the upper one.
		add(AlertType.ALERT_VALUE_BELOW, 8, 0);
		add(AlertType.ALERT_VALUE_ABOVE, 12, 0);
		quote(12.5);
		ListView list = (ListView) showList().findViewById(R.id.alerts_list);
		waitFor(() -> list.getCount() == 2);
		// The met alert is archived and listed first, with its date as the fourth text, checked
		// only to begin with a digit; a pending row shows "Oczekuje" in that place.
		List<String> archived = texts(row(list, 0));
		assertEquals("Powyżej 12,00", archived.get(2));
		assertTrue(archived.get(3).matches("\\d.*"));
		assertEquals(List.of("KGH", "KGHM", "Poniżej 8,00", "Oczekuje"), texts(row(list, 1)));

		// Option 0 removes only the archived alert and leaves the pending one. Option 1 then
		// removes all, which empties the server's store and shows the list's empty view.
		removeFromMenu(0);
		waitFor(() -> list.getCount() == 1);
		assertEquals("Poniżej 8,00", texts(row(list, 0)).get(2));
		removeFromMenu(1);
		waitFor(() -> list.getCount() == 0);
		assertTrue(stored.isEmpty());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

		// adding starts with the quote picker
		((ViewGroup) host.findViewById(R.id.actions_lay)).getChildAt(0).performClick();
		// No quote has been chosen yet, so the options screen opens on the quote search.
		AlertOptionsPhoneActivity options = Robolectric.buildActivity(AlertOptionsPhoneActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertTrue(options.getContentView().getTopView() instanceof RatingsSearchView);
	}

	@Test
	public void addsAnAlertForAQuote() throws Exception {
		AlertOptionsPhoneActivity options = options(fromQuote());
		// A new alert made from a quote starts with its value set to the quote's, shown with a
		// comma as the decimal mark.
		assertEquals("10,00", edit(options, R.id.value_edit).getText().toString());
		edit(options, R.id.value_edit).setText("11,5");
		options.findViewById(R.id.email_notification_check).performClick();
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> stored.size() == 1);
		// The spinner's default first type is stored as "ValueAbove", the typed "11,5" as 11.5,
		// and the e-mail check as EmailAlert 1.
		assertEquals("ValueAbove", stored.get(0).getJSONObject("Type").getString("SysName"));
		assertEquals(11.5, stored.get(0).getJSONObject("Item").getDouble("value"), 1e-6);
		assertEquals(1, stored.get(0).getInt("EmailAlert"));
		// Saving goes through the server before the screen closes, so finishing is awaited rather
		// than asserted.
		waitFor(options::isFinishing);
	}

	@Test
	public void editsAndDeletesAnAlertFromTheList() throws Exception {
		add(AlertType.ALERT_VALUE_ABOVE, 12, 0);
		ListView list = (ListView) showList().findViewById(R.id.alerts_list);
		waitFor(() -> list.getCount() == 1);

		AlertOptionsPhoneActivity options = open(list);
		assertEquals("12,00", edit(options, R.id.value_edit).getText().toString());
		edit(options, R.id.value_edit).setText("13");
		options.findViewById(R.id.ok_btn).performClick();
		// The edited value shows in the list once the save returns, and the server still holds one
		// alert, so editing replaces the alert rather than adding one.
		waitFor(() -> texts(list).contains("Powyżej 13,00"));
		assertEquals(1, stored.size());

		options = open(list);
		options.findViewById(R.id.delete_btn).performClick();
		// Deleting asks for confirmation; its positive button removes the alert from both the list
		// and the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 0);
		assertTrue(stored.isEmpty());
	}

	@Test
	public void eachAlertTypeKeepsItsFields() throws Exception {
		AlertOptionsPhoneActivity options = options(fromQuote());
		// Each entry gives the value and the percent for spinner positions 0 to 4, and a null
		// marks a field whose layout must be hidden for that type. For example, at position 2,
		// "10" is the base and "5" the percent, and at position 4 neither field shows.
		String[][] forms = { { "11", null }, { "9", null }, { "10", "5" }, { "10", "2,5" }, { null, null } };
		for (int type = 0; type < forms.length; type++) {
			choose(options, type);
			assertEquals(forms[type][0] != null, options.findViewById(R.id.value_layout).getVisibility() == View.VISIBLE);
			assertEquals(forms[type][1] != null, options.findViewById(R.id.change_perc_layout).getVisibility() == View.VISIBLE);
			if (forms[type][0] != null) {
				edit(options, R.id.value_edit).setText(forms[type][0]);
			}
			if (forms[type][1] != null) {
				edit(options, R.id.change_perc_edit).setText(forms[type][1]);
			}
			options.findViewById(R.id.ok_btn).performClick();
			// Each save adds one alert and the screen stays open for the next, so the server's
			// count must reach type + 1.
			int count = type + 1;
			waitFor(() -> stored.size() == count);
		}
		// The report type at position 4, chosen for a NewConnect quote (category 301), gives the
		// EBI report instead of ESPI and makes the sixth alert.
		Rating newConnect = listedRating(301, GMS);
		newConnect.fullDetails = true;
		Alert alert = new Alert();
		alert.rating = newConnect;
		options = options(alert);
		choose(options, 4);
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> stored.size() == 6);

		ListView list = (ListView) showList().findViewById(R.id.alerts_list);
		waitFor(() -> list.getCount() == 6);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			shown.add(texts(row(list, i)).get(2));
		}
		// Rows keep the order in which the alerts were made. The fall entered as "2,5" is stored
		// with 2.5 as its value and the quote, 10, as its base, and the report alert stores no
		// value.
		assertEquals(List.of("Powyżej 11,00", "Poniżej 9,00", "Wzrost o 5% od 10,00", "Spadek o 2% od 10,00", "Raport ESPI", "Raport EBI"), shown);
		JSONObject change = stored.get(3).getJSONObject("Item");
		assertEquals(2.5, change.getDouble("value"), 1e-6);
		assertEquals(10, change.getDouble("baseValue"), 1e-6);
		assertFalse(stored.get(4).getJSONObject("Item").has("value"));
	}

	@Test
	public void aPendingEbiAlertOpensWithItsType() throws Exception {
		Alert alert = new Alert();
		alert.rating = listedRating(301, GMS);
		alert.type = AlertType.ALERT_EBI;
		inBackground(() -> {
			Data.createAlert(alert);
			return null;
		});
		ListView list = (ListView) showList().findViewById(R.id.alerts_list);
		waitFor(() -> list.getCount() == 1);
		AlertOptionsPhoneActivity options = open(list);
		// A pending EBI alert reopens with its type selected in the spinner and the value field
		// hidden.
		assertEquals("Raport EBI", ((Spinner) options.findViewById(R.id.type_spin)).getSelectedItem());
		assertEquals(View.GONE, options.findViewById(R.id.value_layout).getVisibility());
	}

	@Test
	public void refusesAnEmptyOrInvalidValue() throws Exception {
		AlertOptionsPhoneActivity options = options(fromQuote());
		// type, value, percent; the quote is at 10: an empty value is ignored, the others refused
		String[][] forms = { { "0", "", null }, { "0", "abc", null }, { "0", "9,99", null }, { "1", "10,01", null },
				{ "2", "10", "0" }, { "2", "10,5", "5" }, { "3", "9,5", "5" }, { "3", "10", "1001" } };
		// All forms are typed into the same screen. The toast is reset before each click so only
		// that click's toast is read, and the looper is idled so a toast posted by the click is
		// shown.
		for (String[] form : forms) {
			choose(options, Integer.parseInt(form[0]));
			edit(options, R.id.value_edit).setText(form[1]);
			if (form[2] != null) {
				edit(options, R.id.change_perc_edit).setText(form[2]);
			}
			ShadowToast.reset();
			options.findViewById(R.id.ok_btn).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// An empty value gives no toast at all, and every other row gives the "Nieprawidłowe
			// dane" toast; none of them reaches the server, and the screen never finishes.
			assertEquals(form[1].isEmpty() ? null : "Nieprawidłowe dane", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(stored.isEmpty());
		assertFalse(options.isFinishing());
	}

	@Test
	public void aChangeAlertIsArchivedWhenTheQuoteMeetsItAndStaysSo() throws Exception {
		// A fall of 5% from a base of 10 is met at 10 × 0.95 = 9.5.
		add(AlertType.ALERT_PERC_CHANGE_BELOW, 5, 10);
		quote(9.6);
		Alert pending = inBackground(Data::getAlerts).get(0);
		// At 9.6 the alert is still pending: it has no date yet, but its lastValue follows the
		// quote.
		assertNull(pending.date);
		assertEquals(9.6f, pending.lastValue, 1e-6);
		quote(9.5);
		Alert archived = inBackground(Data::getAlerts).get(0);
		quote(11);
		Alert later = inBackground(Data::getAlerts).get(0);
		// Once archived at 9.5, the alert stays archived: a later quote of 11 changes neither its
		// date nor its lastValue.
		assertEquals(archived.date, later.date);
		assertEquals(9.5f, later.lastValue, 1e-6);
	}

	/** Sets the current value of KGHM in the server's data. */
	private void quote(double value) throws Exception {
		Quotes.setPrice(server.data, 101, KGH, value);
	}

	/** A quote with the names and value that a list shows. */
	private static Rating listedRating(int category, int id) {
		Rating rating = rating(category, id);
		rating.shortName = "KGH";
		rating.name = "KGHM";
		// The value of 10 matches the quote set in setup, so a new alert's default value reads
		// 10,00.
		rating.value = 10;
		return rating;
	}

	/** A new alert for a quote whose details are shown, as a quote's action dialog makes it. */
	private static Alert fromQuote() {
		Alert alert = new Alert();
		alert.rating = listedRating(101, KGH);
		alert.rating.fullDetails = true;
		alert.value = alert.rating.value;
		return alert;
	}

	private static void add(AlertType type, float value, float base) throws Exception {
		Alert alert = new Alert();
		alert.rating = listedRating(101, KGH);
		alert.type = type;
		alert.value = value;
		alert.baseValue = base;
		inBackground(() -> {
			Data.createAlert(alert);
			return null;
		});
	}

	/** The alerts list in its tab's frame, as the main screen makes it. */
	private ActionBarDecorView showList() {
		// Built and refreshed the way the main screen's tab builds it, then wrapped in
		// ActionBarDecorView so the action-bar buttons exist under actions_lay.
		AlertsListView list = new AlertsListView(host);
		list.refreshContent();
		ActionBarDecorView decor = new ActionBarDecorView(list);
		host.setContentView(decor);
		hostController.start().resume().visible();
		return decor;
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a fresh view of the row instead of a laid-out child, so rows can be
		// read without layout, including rows beyond the visible ones.
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the action bar's delete and the option given (0 archived, 1 all), and confirms. */
	private void removeFromMenu(int option) {
		((ViewGroup) host.findViewById(R.id.actions_lay)).getChildAt(1).performClick();
		// The first dialog lists the choices; clicking one opens a second confirmation dialog,
		// which then becomes the latest.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private AlertOptionsPhoneActivity options(Alert alert) {
		host.showAlertOptions(alert);
		return Robolectric.buildActivity(AlertOptionsPhoneActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Clicks the list's first row, which opens its options. */
	private AlertOptionsPhoneActivity open(ListView list) {
		// Clicking the row makes host start AlertOptionsPhoneActivity for that alert, and the
		// activity is built here from that intent.
		list.performItemClick(row(list, 0), 0, 0);
		return Robolectric.buildActivity(AlertOptionsPhoneActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	private static void choose(AlertOptionsPhoneActivity options, int type) {
		((Spinner) options.findViewById(R.id.type_spin)).setSelection(type);
		// Idling lets the spinner's selection listener run, which shows or hides the fields for
		// the chosen type.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static EditText edit(AlertOptionsPhoneActivity options, int id) {
		return (EditText) options.findViewById(id);
	}
}
