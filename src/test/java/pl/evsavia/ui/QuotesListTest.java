/*
 * Drives the quotes tab against the test server and checks the category strip, the values and
 * colour of each row, a reload after the server's data changes, and the text filter. It also
 * covers the realtime question for users with that access, the search screen, and a filter result
 * that arrives after the category changed. Each test logs in, shows the list through the harness
 * and waits for the asynchronous loads before asserting.
 */
package pl.evsavia.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.evsavia.R;
import pl.evsavia.data.Data;

public class QuotesListTest extends QuotesHarness {

	@Test
	public void listShowsEachCategorysQuotesWithTheirChangesAndFiltersThem() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingsListView list = showList();
		waitFor(() -> rows(list.findViewById(R.id.ratings_list)) == 2);

		assertEquals(asList("Akcje GPW", "NewConnect", "Indeksy", "Waluty NBP"), texts(list.findViewById(R.id.categories_lay)));
		// Each row gives five texts in this order: symbol, name, value, change and percent change.
		assertEquals(asList("KGH", "KGHM", "118.40", "-2.10", "-1.74%", "PKN", "PKNORLEN", "62.50", "1.50", "2.46%"), texts(list.findViewById(R.id.ratings_list)));
		TextView kghChange = (TextView) ((android.view.ViewGroup) list.findViewById(R.id.ratings_list)).getChildAt(0).findViewById(R.id.change_txt);
		// A negative change, -2.10 here, is drawn in opaque red in ARGB.
		assertEquals(0xffff0000, kghChange.getCurrentTextColor());
		assertEquals("Akcje GPW", ((TextView) list.getActivity().findViewById(R.id.title_txt)).getText().toString());

		// Entry 1 is the first row's quote. The earlier value 118.40 with a change of -2.10 gives
		// a previous value of 120.50. So 121.50 gives a change of 1.00, and 1.00 / 120.50 is
		// 0.83%.
		server.data.getJSONObject("ratings").getJSONArray("quotes").getJSONObject(1).put("currentValue", 121.5);
		// Action 0 reloads the list from the server and picks up the edited value.
		action(list.getActivity(), 0);
		waitFor(() -> texts(list.findViewById(R.id.ratings_list)).contains("121.50"));
		assertEquals(asList("121.50", "1.00", "0.83%"), texts(list.findViewById(R.id.ratings_list)).subList(2, 5));

		((EditText) list.findViewById(R.id.search_edit)).setText("orlen");
		// The text matches inside the full name PKNORLEN regardless of case, so only one row is
		// left.
		waitFor(() -> rows(list.findViewById(R.id.ratings_list)) == 1);
		assertEquals("PKN", texts(list.findViewById(R.id.ratings_list)).get(0));

		((EditText) list.findViewById(R.id.search_edit)).setText("");
		((android.view.ViewGroup) list.findViewById(R.id.categories_lay)).getChildAt(2).performClick();
		waitFor(() -> texts(list.findViewById(R.id.ratings_list)).contains("WIG20"));
		// Index 5 is the first text of the second row, since each row has five texts.
		assertEquals(asList("WIG", "WIG20"), asList(texts(list.findViewById(R.id.ratings_list)).get(0), texts(list.findViewById(R.id.ratings_list)).get(5)));
	}

	@Test
	public void aUserWithRealtimeAccessIsAskedAndTheAnswerIsSaved() throws Exception {
		logIn("anna@example.com", "haslo123");
		// Set before the list is shown, so the check made when the list loads sees the access.
		server.accounts.byEmail("anna@example.com").onlineAccess = true;
		showList();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Masz dostęp do notowań w czasie rzeczywistym. Włączyć je?", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> Data.getPersistence().getLocalRealtimeMode() == 1);
		// The second value of the returned pair must be true; it is read off the main thread.
		assertTrue(inBackground(() -> Data.getRealtimeRatingsMode().second));
	}

	@Test
	public void searchFindsQuotesByThePrefixOfTheirNamesAndOpensTheChosenOne() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingsListView list = showList();
		waitFor(() -> rows(list.findViewById(R.id.ratings_list)) == 2);
		action(list.getActivity(), 1);
		// Action 1 pushes the search view over the list.
		RatingsSearchView search = (RatingsSearchView) list.getTopView();

		((EditText) search.findViewById(R.id.search_edit)).setText("wig");
		waitFor(() -> rows(search.findViewById(R.id.ratings_list)) == 2);
		// Two rows give four texts: each search row shows a symbol and a name, and here the two
		// are equal.
		assertEquals(asList("WIG", "WIG", "WIG20", "WIG20"), texts(search.findViewById(R.id.ratings_list)));

		// Position 1 is WIG20, the second row.
		tapRow(search.findViewById(R.id.ratings_list), 1);
		RatingDetailsView details = (RatingDetailsView) search.topView;
		assertEquals("WIG20", details.getRating().shortName);
	}

	/** A filter that ends after the user picked a category not loaded yet leaves that category's list to it. */
	@Test
	public void aFilterOfTheCategoryLeftDoesNotFillTheNextOne() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingsListView list = showList();
		ListView rows = (ListView) list.findViewById(R.id.ratings_list);
		waitFor(() -> rows.getCount() == 2);
		((EditText) list.findViewById(R.id.search_edit)).setText("orlen");
		// The filter has ended and its result waits for the main thread; the next category's quotes wait for the server.
		inBackground(() -> null);
		// Occupies AsyncTask's serial executor until the latch opens, so nothing queued behind it
		// runs during the assertion.
		CountDownLatch reply = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				reply.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		try {
			((ViewGroup) list.findViewById(R.id.categories_lay)).getChildAt(2).performClick();
			// Runs the queued main-thread work, including the filter's pending result, after the
			// new category was chosen.
			shadowOf(Looper.getMainLooper()).idle();
			// No rows means the old category's filtered result was dropped rather than shown under
			// the new category.
			assertEquals(0, rows.getCount());
		} finally {
			// Released in finally, so the executor is freed even if the assertion fails and later
			// tests get a working queue.
			reply.countDown();
		}
	}
}
