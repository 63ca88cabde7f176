/*
 * Exercises watchlists, the user's own quote categories. The tests add a quote from its details
 * screen and show, hide, reorder and remove lists on the options screen. They also make and rename
 * a list with quotes from search, cancel an edit, and check the rules for name and content.
 * Further tests check how the quotes tab reacts to list changes and how long all quotes stay
 * cached. Helpers seed watchlists directly through Data inside inBackground, read the saved state
 * back the same way, and open the options activity. Each test therefore runs from seeded data,
 * through taps on the screens, to the persisted result.
 */
package pl.evsavia.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.ui.phone.AddRatingToCategoryPhoneActivity;
import pl.evsavia.ui.phone.RatingsContentOptionsPhoneActivity;

public class WatchlistsTest extends QuotesHarness {

	/** Saves a watchlist of the first quote of a system category, as the app saves one. */
	private static void makeWatchlist(String name, int systemCategory) throws Exception {
		// The categories are read, extended and written back in one pass, so the new watchlist is
		// added after every existing category.
		inBackground(() -> {
			List<RatingsCategory> categories = Data.getRatingsCategories();
			RatingsCategory watchlist = new RatingsCategory();
			watchlist.name = name;
			// subList is a view of the fetched list, so it is copied into its own ArrayList.
			// Category 0 yields its first quote, KGH, and category 2 yields WIG.
			watchlist.ratings = new ArrayList<Rating>(Data.getRatingsForCategory(categories.get(systemCategory)).subList(0, 1));
			categories.add(watchlist);
			Data.setUsersRatingsCategories(categories);
			return null;
		});
	}

	private static List<String> names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			// Any item that is not a Rating is cast to RatingsCategory, so an item of another type
			// throws ClassCastException.
			names.add(item instanceof Rating ? ((Rating) item).shortName : ((RatingsCategory) item).name);
		}
		return names;
	}

	private static RatingsCategory watchlist(String name) throws Exception {
		// The categories are fetched again on every call. The first one with the name is returned,
		// or null if none matches.
		for (RatingsCategory category : inBackground(Data::getRatingsCategories)) {
			if (category.name.equals(name)) {
				return category;
			}
		}
		return null;
	}

	private static RatingsContentOptionsView showOptions() {
		RatingsContentOptionsPhoneActivity activity = org.robolectric.Robolectric.buildActivity(RatingsContentOptionsPhoneActivity.class).setup().get();
		// The options view is the main view inside the activity's content view group.
		RatingsContentOptionsView options = (RatingsContentOptionsView) ((AbstractBaseViewGroup) activity.getContentView()).getMainView();
		// Waits until the category list is filled, so callers can count and tap rows right away.
		waitFor(() -> rows(options.findViewById(R.id.ratings_categories_list)) > 0);
		return options;
	}

	@Test
	public void aQuoteIsAddedToAWatchlistThatDoesNotHoldItYet() throws Exception {
		logIn("anna@example.com", "haslo123");
		makeWatchlist("Paliwa", 0);
		makeWatchlist("Indeksy moje", 2);
		RatingDetailsView details = openDetails(0, "KGH");
		action(details.getActivity(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddRatingToCategoryPhoneActivity activity = started(AddRatingToCategoryPhoneActivity.class);
		ListView lists = (ListView) activity.findViewById(R.id.ratings_categetories_list);
		waitFor(() -> rows(lists) > 0);
		// Only the watchlist without KGH is offered, because Paliwa already holds it and system
		// categories are not listed.
		assertEquals(asList("Indeksy moje"), texts(lists));

		tapRow(lists, 0);
		waitFor(activity::isFinishing);
		// The added quote goes before the one already there, giving KGH, then WIG.
		assertEquals(asList("KGH", "WIG"), names(inBackground(() -> Data.getRatingsForCategory(watchlist("Indeksy moje")))));
	}

	@Test
	public void watchlistsAreShownOrHiddenReorderedByDragAndRemoved() throws Exception {
		logIn("anna@example.com", "haslo123");
		makeWatchlist("Paliwa", 0);
		RatingsContentOptionsView options = showOptions();
		ListView list = (ListView) options.findViewById(R.id.ratings_categories_list);
		// The system categories come first, followed by the watchlist seeded last.
		assertEquals(asList("Akcje GPW", "NewConnect", "Indeksy", "Waluty NBP", "Paliwa"), texts(list));

		// Marks Paliwa, the fifth row, for removal.
		list.getChildAt(4).findViewById(R.id.remove_user_category_icon).performClick();
		// Tapping row 1 hides NewConnect, which the final assertions show as missing from the
		// user's categories.
		tapRow(list, 1);
		action(options.getActivity(), 1);
		// After action 1, only the three shown categories remain as rows.
		waitFor(() -> rows(list) == 3);
		// Waluty NBP dragged by its handle to the top.
		View handle = list.getChildAt(2).findViewById(android.R.id.icon);
		// The touch lands halfway across the handle, 5 pixels into the row of Waluty NBP (child
		// 2), and is moved 5 pixels into the top row.
		float x = handle.getLeft() + handle.getWidth() / 2f;
		float from = list.getChildAt(2).getTop() + 5;
		float to = list.getChildAt(0).getTop() + 5;
		long now = SystemClock.uptimeMillis();
		// Down, move and up share one down time and are 50 ms apart. Each is followed by a wait so
		// the list handles it before the next event arrives.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
		waitFor(() -> true);
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		waitFor(() -> true);
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, to, 0));
		waitFor(() -> true);
		action(options.getActivity(), 0);
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(options.getActivity()::isFinishing);

		// The shown categories come back in the dragged order, without NewConnect and without the
		// removed Paliwa.
		assertEquals(asList("Waluty NBP", "Akcje GPW", "Indeksy"), names(inBackground(Data::getUsersRatingsCategories)));
		// All categories keep that order, with the hidden NewConnect after the shown ones.
		assertEquals(asList("Waluty NBP", "Akcje GPW", "Indeksy", "NewConnect"), names(inBackground(Data::getRatingsCategories)));
	}

	@Test
	public void aWatchlistIsMadeWithQuotesFromSearchAndThenRenamed() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingsContentOptionsView options = showOptions();
		// Action 0 on the options screen opens an editor for a new watchlist; action 0 on the
		// editor then opens search.
		action(options.getActivity(), 0);
		CustomRatingsCategoryOptionsView watchlist = (CustomRatingsCategoryOptionsView) options.topView;
		action(options.getActivity(), 0);
		RatingsSearchView search = (RatingsSearchView) watchlist.topView;
		((EditText) search.findViewById(R.id.search_edit)).setText("kg");
		// Only KGH starts with these letters, so one row is left.
		waitFor(() -> rows(search.findViewById(R.id.ratings_list)) == 1);
		tapRow(search.findViewById(R.id.ratings_list), 0);
		// The editor's row shows the quote's symbol and name, plus a third text from its button.
		assertEquals(asList("KGH", "KGHM", "Usuń"), texts(watchlist.findViewById(R.id.ratings_list)));
		((EditText) watchlist.findViewById(R.id.category_name_edit)).setText("Surowce");
		watchlist.findViewById(R.id.ok_btn).performClick();
		// Saving pops the editor, leaving nothing stacked over the options view.
		waitFor(() -> options.isViewStackEmpty());
		// The new watchlist is placed first in the options list.
		assertEquals("Surowce", ((RatingsCategory) ((ListView) options.findViewById(R.id.ratings_categories_list)).getItemAtPosition(0)).name);
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(options.getActivity()::isFinishing);
		assertEquals(asList("KGH"), names(inBackground(() -> Data.getRatingsForCategory(watchlist("Surowce")))));

		RatingsContentOptionsView again = showOptions();
		// Row 0 is the watchlist made above.
		tapRow(again.findViewById(R.id.ratings_categories_list), 0);
		CustomRatingsCategoryOptionsView edited = (CustomRatingsCategoryOptionsView) again.topView;
		waitFor(() -> rows(edited.findViewById(R.id.ratings_list)) == 1);
		((EditText) edited.findViewById(R.id.category_name_edit)).setText("Metale");
		edited.findViewById(R.id.ok_btn).performClick();
		again.findViewById(R.id.ok_btn).performClick();
		waitFor(again.getActivity()::isFinishing);
		// After renaming, the watchlist stays at the front of the user's categories, ahead of the
		// system ones.
		assertEquals(asList("Metale", "Akcje GPW", "NewConnect", "Indeksy", "Waluty NBP"), names(inBackground(Data::getUsersRatingsCategories)));
	}

	/** Every watchlist has id -1: the quotes tab tells them apart by their own number. */
	@Test
	public void theQuotesTabKeepsTheShownWatchlistAndShowsNoneOnceItIsRemoved() throws Exception {
		logIn("anna@example.com", "haslo123");
		makeWatchlist("Paliwa", 0);
		makeWatchlist("Indeksy moje", 2);
		RatingsListView tab = showList();
		ViewGroup strip = (ViewGroup) tab.findViewById(R.id.categories_lay);
		View rows = tab.findViewById(R.id.ratings_list);
		waitFor(() -> rows(rows) > 0);
		// Child 5 is Indeksy moje, which follows the four system categories and Paliwa.
		strip.getChildAt(5).performClick();
		waitFor(() -> texts(rows).contains("WIG"));

		// Kept so the wait can tell when the strip has been rebuilt: its first child will then be
		// a new view.
		View before = strip.getChildAt(0);
		RatingsContentOptionsView options = showOptions();
		// Confirming options without changes still rebuilds the tab's strip.
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> strip.getChildAt(0) != before && rows(rows) > 0);
		// The same watchlist stays chosen after the rebuild, even though both watchlists share one
		// id.
		assertEquals("Indeksy moje", ((TextView) tab.getActivity().findViewById(R.id.title_txt)).getText().toString());
		assertTrue(texts(rows).contains("WIG"));

		options = showOptions();
		((ListView) options.findViewById(R.id.ratings_categories_list)).getChildAt(5).findViewById(R.id.remove_user_category_icon).performClick();
		// The sixth row removed here is Indeksy moje, the watchlist the tab is showing.
		options.findViewById(R.id.ok_btn).performClick();
		// Five children remain: four system categories and Paliwa.
		waitFor(() -> strip.getChildCount() == 5);
		// With its watchlist gone, the tab shows no rows at all.
		assertEquals(0, rows(rows));
		// no loading is left over the tab: a tap on the strip (scrolled to its end) reaches it
		tapOnScreen(strip.getChildAt(4));
		// Child 4 is Paliwa, whose quote KGH appears once the tap gets through.
		waitFor(() -> texts(rows).contains("KGH"));
	}

	@Test
	public void cancellingAWatchlistsEditKeepsItsQuotes() throws Exception {
		logIn("anna@example.com", "haslo123");
		makeWatchlist("Paliwa", 0);
		RatingsContentOptionsView options = showOptions();
		// Row 4 is the seeded watchlist Paliwa, which follows the four system categories.
		tapRow(options.findViewById(R.id.ratings_categories_list), 4);
		CustomRatingsCategoryOptionsView watchlist = (CustomRatingsCategoryOptionsView) options.topView;
		waitFor(() -> rows(watchlist.findViewById(R.id.ratings_list)) == 1);
		((ListView) watchlist.findViewById(R.id.ratings_list)).getChildAt(0).findViewById(R.id.remove_btn).performClick();
		waitFor(() -> rows(watchlist.findViewById(R.id.ratings_list)) == 0);
		// Cancelling drops the edit, so the removed quote must be back when the watchlist is
		// opened again.
		watchlist.findViewById(R.id.cancel_btn).performClick();

		tapRow(options.findViewById(R.id.ratings_categories_list), 4);
		CustomRatingsCategoryOptionsView again = (CustomRatingsCategoryOptionsView) options.topView;
		waitFor(() -> true);
		assertEquals(1, rows(again.findViewById(R.id.ratings_list)));
		again.findViewById(R.id.ok_btn).performClick();
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(options.getActivity()::isFinishing);
		assertEquals(asList("KGH"), names(inBackground(() -> Data.getRatingsForCategory(watchlist("Paliwa")))));
	}

	@Test
	public void aWatchlistNeedsANameOfThreeLettersAndAQuote() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingsContentOptionsView options = showOptions();
		action(options.getActivity(), 0);
		CustomRatingsCategoryOptionsView watchlist = (CustomRatingsCategoryOptionsView) options.topView;
		((EditText) watchlist.findViewById(R.id.category_name_edit)).setText(" ab ");
		// The spaces around the name are not counted, so the name has two letters and is refused.
		watchlist.findViewById(R.id.ok_btn).performClick();
		assertEquals("Nazwa listy musi mieć co najmniej 3 znaki", ShadowToast.getTextOfLatestToast());
		((EditText) watchlist.findViewById(R.id.category_name_edit)).setText("Surowce");
		// The name now passes, so the next rule, at least one quote, refuses instead.
		watchlist.findViewById(R.id.ok_btn).performClick();
		assertEquals("Dodaj do listy przynajmniej jeden walor", ShadowToast.getTextOfLatestToast());
		// The editor stays on top after each refusal.
		assertTrue(options.topView == watchlist);
		// Still four rows, so nothing was added.
		assertEquals(4, rows(options.findViewById(R.id.ratings_categories_list)));
	}

	/** All quotes (the search's list) come from the server at most once a day. */
	@Test
	public void allQuotesAreKeptForADay() throws Exception {
		logIn("anna@example.com", "haslo123");
		// Index 3 of all quotes and entry 0 of the server's quotes are the same quote, so the
		// rename below shows whether the list is cached.
		assertEquals("PKNORLEN", inBackground(Data::getRatings).get(3).name);
		JSONObject orlen = server.data.getJSONObject("ratings").getJSONArray("quotes").getJSONObject(0);
		orlen.put("name", "ORLEN");
		// The server's change is not fetched while the list is less than a day old.
		assertEquals("PKNORLEN", inBackground(Data::getRatings).get(3).name);

		// Moving the saved update time back 25 hours (90,000,000 ms) makes the list older than a
		// day, so the next read goes to the server.
		Data.getPersistence().setRatingsListUpdateTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		assertEquals("ORLEN", inBackground(Data::getRatings).get(3).name);
	}
}
