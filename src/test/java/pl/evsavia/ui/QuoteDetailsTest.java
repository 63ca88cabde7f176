/*
 * Tests a quote's details: RatingDetailsView's flow of pages (chart, company news, ESPI and EBI
 * reports, order book), the full chart screen with its touch headers, and the report and news
 * screens stepping between entries. Further tests check which pages each kind of quote gets, and
 * that a fetch ending after its view has moved on is still stored with the quote or chart it was
 * for. All expected values come from the quotes served to the account logged in as anna. page
 * selects and returns a flow page, web reads the HTML a details WebView last loaded, quote finds a
 * rating by symbol, and fetchesEnd lets pending fetches land.
 */
package pl.evsavia.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.taptwo.android.widget.ViewFlow;

import pl.evsavia.R;
import pl.evsavia.data.Chart;
import pl.evsavia.data.ChartType;
import pl.evsavia.data.ChartValue;
import pl.evsavia.data.Data;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.ui.phone.AddRatingToCategoryPhoneActivity;
import pl.evsavia.ui.phone.AlertOptionsPhoneActivity;
import pl.evsavia.ui.phone.BuyTransactionOptionsPhoneActivity;
import pl.evsavia.ui.phone.ChartPhoneActivity;
import pl.evsavia.ui.phone.EBIDetailsPhoneActivity;
import pl.evsavia.ui.phone.ESPIDetailsPhoneActivity;
import pl.evsavia.ui.phone.GameBuyTransactionOptionsPhoneActivity;
import pl.evsavia.ui.phone.PhoneActivity;
import pl.evsavia.ui.phone.RatingNewsDetailsPhoneActivity;
import pl.evsavia.ui.view.PlotView;

public class QuoteDetailsTest extends QuotesHarness {

	private static View page(RatingDetailsView details, int position) {
		ViewFlow flow = (ViewFlow) details.findViewById(R.id.rating_details_flow);
		// The page is made the flow's current one before its child is taken; children are indexed
		// in page order.
		flow.setSelection(position);
		return flow.getChildAt(position);
	}

	private static String web(View view) {
		// The HTML last passed to the WebView's loadDataWithBaseURL, read through its Robolectric
		// shadow.
		return shadowOf((WebView) view.findViewById(R.id.details_web)).getLastLoadDataWithBaseURL().data;
	}

	/** A quote of the category's list, by its symbol. */
	private static Rating quote(int category, String shortName) throws Exception {
		RatingsCategory ratings = inBackground(Data::getUsersRatingsCategories).get(category);
		for (Rating rating : inBackground(() -> Data.getRatingsForCategory(ratings))) {
			if (rating.shortName.equals(shortName)) {
				return rating;
			}
		}
		// Null when the category has no such symbol, and callers then fail on first use.
		return null;
	}

	/** Lets the fetches started end and their results reach the views. */
	private static void fetchesEnd() throws Exception {
		// An empty background task is awaited first and only then is the UI side run, because
		// results reach the views after their fetches end.
		inBackground(() -> null);
		waitFor(() -> true);
	}

	@Test
	public void detailsShowTheQuotesDayChartNewsReportsAndOrderBook() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingDetailsView details = openDetails(0, "PKN");
		View chart = page(details, 0);
		// The open price shows "-" until the quote's data arrives.
		waitFor(() -> !"-".equals(((TextView) chart.findViewById(R.id.exchange_open_txt)).getText().toString()));
		// Index 0 is the time, so the list starts at the current value: 62.50 against a reference
		// of 61.00 is +1.50zł, and 1.50 / 61.00 = 2.46%.
		assertEquals(asList("62.50", "1.50zł", "2.46%", "Otwarcie", "61.20"), texts(chart).subList(1, 6));
		// The quotes' time is now or their day's close, and the day's chart runs up to it, not into a session to come.
		Date shown = DateFormat.dateFormatter.parse(texts(chart).get(0));
		assertFalse(shown.after(new Date()));
		PlotView plot = (PlotView) chart.findViewById(R.id.plot_view);
		waitFor(() -> plot.getChart() != null);
		assertEquals(ChartType.CHART_1_DAY, plot.getChart().type);
		// ts is in seconds; multiplying by 1000 compares it with the millisecond dates.
		long end = plot.getChart().values.get(plot.getChart().values.size() - 1).ts * 1000;
		assertTrue(end >= shown.getTime() && end <= System.currentTimeMillis());
		// The day runs from the open (61.20) to the current value (62.50), its 1 500 shares spread over it, so its
		// turnover is 1 500 times their mean, give or take the whole shares; the year's range is its history's.
		assertEquals(asList("Minimum", "61.20", "Maksimum", "62.50", "Odniesienie", "61.00", "Obroty"), texts(chart).subList(6, 13));
		// 1500 × (61.20 + 62.50) / 2 = 92 775; spaces used as thousands separators are stripped,
		// and a tolerance of 1 covers the whole shares.
		assertEquals(1500 * (61.2 + 62.5) / 2, Double.parseDouble(texts(chart).get(13).replace(" ", "")), 1);
		assertEquals(asList("Wolumen", "1 500.00", "Min. 52 tyg.", "55.40", "Maks. 52 tyg.", "66.10"), texts(chart).subList(14, 20));

		View news = page(details, 1);
		waitFor(() -> rows(news.findViewById(R.id.rating_news_list)) == 2);
		assertEquals("Rada nadzorcza zmienia zarząd", texts(news.findViewById(R.id.rating_news_list)).get(1));
		View espi = page(details, 2);
		waitFor(() -> rows(espi.findViewById(R.id.espi_list)) == 3);
		assertEquals("Zawarcie znaczącej umowy", texts(espi.findViewById(R.id.espi_list)).get(1));
		View offers = page(details, 3);
		// Filling of the sell side is awaited before both sides are compared; buy rows run from
		// 62.40 down to 62.30.
		waitFor(() -> ((android.view.ViewGroup) offers.findViewById(R.id.sell_offers_lay)).getChildCount() == 2);
		assertEquals(asList("300(2)", "62.40", "1200(5)", "62.30"), texts(offers.findViewById(R.id.buy_offers_lay)));
		assertEquals(asList("200(1)", "62.60", "100(1)", "PKC"), texts(offers.findViewById(R.id.sell_offers_lay)));
	}

	@Test
	public void chartActionsOpenTheWatchlistAlertWalletAndGameScreens() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingDetailsView details = openDetails(0, "PKN");
		List<Class<?>> targets = asList(AddRatingToCategoryPhoneActivity.class, AlertOptionsPhoneActivity.class,
				BuyTransactionOptionsPhoneActivity.class, GameBuyTransactionOptionsPhoneActivity.class);
		for (int item = 0; item < targets.size(); item++) {
			// The actions menu is opened again on every pass, and each started activity is taken
			// off the queue, so each pass reads only its own target.
			action(details.getActivity(), 0);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("[Dodaj do listy, Ustaw alert, Dodaj do portfela, Dodaj do gry]", asList(dialog.getItems()).toString());
			dialog.clickOnItem(item);
			assertEquals(targets.get(item).getName(), shadowOf(details.getActivity()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void fullChartShowsEachPeriodWithItsNormalPointAndRangeHeaders() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingDetailsView details = openDetails(0, "PKN");
		View plot = page(details, 0).findViewById(R.id.plot_view);
		waitFor(() -> ((PlotView) plot).getChart() != null);
		plot.performClick();
		ChartPhoneActivity activity = started(ChartPhoneActivity.class);
		// The root view lets texts walk the whole screen, header included.
		View chart = activity.findViewById(R.id.chart_header_normal).getRootView();
		assertEquals(asList("PKN", "62.50", "2.46%"), texts(chart).subList(0, 3));

		activity.findViewById(R.id.select_chart_btn).performClick();
		ShadowAlertDialog kinds = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(8, kinds.getItems().length);
		// Eight chart kinds are offered; index 3 is the month.
		assertEquals("1 miesiąc", kinds.getItems()[3].toString());
		kinds.clickOnItem(3);
		PlotView plotView = (PlotView) activity.findViewById(R.id.plot_view);
		// The day's chart has more than 10 points too: wait for the month's.
		waitFor(() -> plotView.getChart().type == ChartType.CHART_1_MONTH && plotView.getChart().values.size() > 10);
		float first = plotView.getChart().values.get(0).k;
		// The month's change runs from its first point to the current value, e.g. a first value of
		// 60.00 gives (62.5 − 60) / 60 = 4.17%; Locale.US keeps the dot.
		assertEquals(asList("PKN", "62.50", String.format(Locale.US, "%.2f%%", 100 * (62.5f - first) / first)), texts(chart).subList(0, 3));

		// A tap at (100, 50), down then up 10 ms later, swaps in the point header, which shows a
		// weekday abbreviation and two two-digit fields.
		plotView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		plotView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 50, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chart_header_point).getVisibility());
		assertTrue(texts(activity.findViewById(R.id.chart_header_point)).get(0).matches("(Pn|Wt|Śr|Czw|Pt)\\. \\d\\d\\.\\d\\d"));

		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		fingers[1].id = 1;
		at[0].x = 20;
		at[1].x = 200;
		// A move with two pointers at x 20 and x 200 hides the point header and shows the range
		// header, whose middle text is a signed percentage.
		plotView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(View.GONE, activity.findViewById(R.id.chart_header_point).getVisibility());
		List<String> range = texts(activity.findViewById(R.id.chart_header_range));
		assertEquals(3, range.size());
		assertTrue(range.get(1).matches("-?\\d+\\.\\d\\d%"));
	}

	@Test
	public void espiReportOpensFromItsListAndStepsToTheNextAndPrevious() throws Exception {
		logIn("anna@example.com", "haslo123");
		// Page 2 of PKN is its ESPI list.
		View list = page(openDetails(0, "PKN"), 2).findViewById(R.id.espi_list);
		waitFor(() -> rows(list) == 3);
		tapRow(list, 0);
		ESPIDetailsPhoneActivity activity = started(ESPIDetailsPhoneActivity.class);
		View report = activity.findViewById(R.id.details_web).getRootView();
		waitFor(() -> web(report).contains("znaczącej umowy"));
		// The first report shows one action; after the step there are two, and action 0 then leads
		// back to the first.
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.actions_lay)).getChildCount());

		action(activity, 0);
		waitFor(() -> web(report).contains("dywidendy"));
		assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.actions_lay)).getChildCount());
		action(activity, 0);
		waitFor(() -> web(report).contains("znaczącej umowy"));
	}

	@Test
	public void ebiReportOpensFromItsListAndStepsToThePrevious() throws Exception {
		logIn("anna@example.com", "haslo123");
		// GMS in category 1 has its EBI list at page 3.
		View list = page(openDetails(1, "GMS"), 3).findViewById(R.id.ebi_list);
		waitFor(() -> rows(list) == 2);
		// Row 1 opens the annual report, and action 0 steps from it to the entry mentioning
		// Krakow.
		tapRow(list, 1);
		EBIDetailsPhoneActivity activity = started(EBIDetailsPhoneActivity.class);
		View report = activity.findViewById(R.id.details_web).getRootView();
		waitFor(() -> web(report).contains("Raport roczny"));
		action(activity, 0);
		waitFor(() -> web(report).contains("Krakowa"));
		assertEquals("Raport EBI", ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
	}

	@Test
	public void companyNewsOpensFromItsListAndStepsToTheNext() throws Exception {
		logIn("anna@example.com", "haslo123");
		View list = page(openDetails(0, "PKN"), 1).findViewById(R.id.rating_news_list);
		waitFor(() -> rows(list) == 2);
		tapRow(list, 0);
		RatingNewsDetailsPhoneActivity activity = started(RatingNewsDetailsPhoneActivity.class);
		View news = activity.findViewById(R.id.details_web).getRootView();
		waitFor(() -> web(news).contains("nowego członka"));
		action(activity, 0);
		waitFor(() -> web(news).contains("trzyletnią umowę"));
	}

	/** The five days' chart holds the last five sessions, whatever the weekday. */
	@Test
	public void fiveDaysChartHoldsFiveSessions() throws Exception {
		logIn("anna@example.com", "haslo123");
		RatingsCategory shares = inBackground(Data::getUsersRatingsCategories).get(0);
		Rating rating = inBackground(() -> Data.getRatingsForCategory(shares)).get(0);
		Chart fiveDays = null;
		for (Chart chart : inBackground(() -> Data.getChartsForRating(rating))) {
			// The last CHART_5_DAYS chart in the list is kept; with none, week stays null.
			fiveDays = chart.type == ChartType.CHART_5_DAYS ? chart : fiveDays;
		}
		Chart week = fiveDays;
		Set<LocalDate> sessions = new HashSet<LocalDate>();
		for (ChartValue value : inBackground(() -> Data.getChartDetails(week)).values) {
			// Each point's second count becomes a date in the default zone; the set merges points
			// from the same day, so five entries means five days.
			sessions.add(Instant.ofEpochSecond(value.ts).atZone(ZoneId.systemDefault()).toLocalDate());
		}
		assertEquals(5, sessions.size());
	}

	/** The pages a quote's details get: by its kind, and EBI only in the NewConnect category. */
	@Test
	public void eachKindOfQuoteGetsItsPages() throws Exception {
		logIn("anna@example.com", "haslo123");
		List<RatingsCategory> categories = inBackground(Data::getUsersRatingsCategories);
		// A bare PhoneActivity hosts each details view, built directly rather than through
		// openDetails.
		PhoneActivity activity = org.robolectric.Robolectric.buildActivity(PhoneActivity.class).setup().get();
		List<List<String>> pages = new ArrayList<List<String>>();
		for (RatingsCategory category : categories) {
			Rating rating = inBackground(() -> Data.getRatingsForCategory(category)).get(0);
			RatingDetailsView details = new RatingDetailsView(activity);
			details.setRating(rating);
			ViewFlow flow = (ViewFlow) details.findViewById(R.id.rating_details_flow);
			List<String> kinds = new ArrayList<String>();
			for (int i = 0; i < flow.getChildCount(); i++) {
				// A page's class name without "View", e.g. ChartsView gives "Charts".
				kinds.add(flow.getChildAt(i).getClass().getSimpleName().replace("View", ""));
			}
			pages.add(kinds);
		}
		// Category 0 gets ESPI and order book pages, category 1 also EBI before the order book,
		// and categories 2 and 3 only the chart and news.
		assertEquals(asList(asList("Charts", "RatingNewsList", "ESPIList", "Offers"),
				asList("Charts", "RatingNewsList", "ESPIList", "EBIList", "Offers"),
				asList("Charts", "RatingNewsList"), asList("Charts", "RatingNewsList")), pages);
	}

	/** A fetch that ends after another quote or chart, or none, was set keeps what it fetched to its own. */
	@Test
	public void pagesAndChartsKeepAFetchToTheQuoteOrChartItWasFor() throws Exception {
		logIn("anna@example.com", "haslo123");
		Rating pkn = quote(0, "PKN"), kgh = quote(0, "KGH"), gms = quote(1, "GMS");
		List<Chart> pknCharts = inBackground(() -> Data.getChartsForRating(pkn));
		// The fourth chart's details are fetched here, so setting it later needs no fetch.
		Chart month = inBackground(() -> Data.getChartDetails(pknCharts.get(3)));
		// KGH is given an empty chart list before ChartsView receives it.
		kgh.charts = new ArrayList<Chart>();
		ESPIListView espis = show(ESPIListView::new);
		RatingNewsListView news = show(RatingNewsListView::new);
		OffersView offers = show(OffersView::new);
		EBIListView ebis = show(EBIListView::new);
		ChartsView charts = show(ChartsView::new);
		ChartView chart = show(ChartView::new);
		// Each view is given a quote and at once null or another before any fetch ends, so every
		// fetch lands after its view has moved on.
		espis.setRating(pkn);
		espis.setRating(null);
		news.setRating(pkn);
		news.setRating(null);
		offers.setRating(pkn);
		offers.setRating(null);
		ebis.setRating(gms);
		ebis.setRating(null);
		charts.setRating(pkn);
		charts.setRating(kgh);
		chart.setChart(pknCharts.get(0));
		chart.setChart(month);
		fetchesEnd();
		// The late results are still stored on the quotes they were for: 3 ESPI reports and 2 news
		// for PKN, 2 EBI reports for GMS.
		assertEquals(asList(3, 2, 2), asList(pkn.espis.size(), pkn.news.size(), gms.ebis.size()));
		assertEquals(2, pkn.offers.first.size());
		// The ESPI view, now holding null, lists nothing of PKN's.
		assertEquals(0, ((android.widget.ListView) espis.findViewById(R.id.espi_list)).getCount());
		assertSame(kgh, charts.rating);
		// The day chart's late details do not replace the month chart set after it.
		assertSame(month, ((PlotView) chart.findViewById(R.id.plot_view)).getChart());
	}

	/** Stepping on while a report or company news loads leaves the list in its order and shows the entry stepped to. */
	@Test
	public void steppingOnWhileAnEntryLoadsKeepsTheListAndTheEntrySteppedTo() throws Exception {
		logIn("anna@example.com", "haslo123");
		Rating pkn = quote(0, "PKN"), gms = quote(1, "GMS");
		pkn.espis = inBackground(() -> Data.getESPIsForRating(pkn));
		pkn.news = inBackground(() -> Data.getRatingNewsForRating(pkn));
		gms.ebis = inBackground(() -> Data.getEBIsForRating(gms));
		// Joins the ids of all three lists in order, so any reordering or dropped entry changes
		// the result.
		Supplier<List<Integer>> ids = () -> Stream.of(pkn.espis.stream().map(entry -> entry.id),
				pkn.news.stream().map(item -> item.id), gms.ebis.stream().map(entry -> entry.id)).flatMap(id -> id).collect(Collectors.toList());
		List<Integer> before = ids.get();
		ESPIDetailsView espi = show(ESPIDetailsView::new);
		RatingNewsDetailsView news = show(RatingNewsDetailsView::new);
		EBIDetailsView ebi = show(EBIDetailsView::new);
		espi.setESPI(pkn.espis.get(0));
		// Steps on right after the first entry is set, while it is still loading.
		espi.onActionsMenuItemSelected(1);
		news.setRatingNews(pkn.news.get(0));
		news.onActionsMenuItemSelected(1);
		ebi.setEBI(gms.ebis.get(0));
		ebi.onActionsMenuItemSelected(1);
		fetchesEnd();
		// The lists are unchanged, and each view shows the entry one step on from entry 0, not
		// entry 0 itself.
		assertEquals(before, ids.get());
		assertTrue(web(espi).contains("dywidendy"));
		assertTrue(web(news).contains("trzyletnią umowę"));
		assertTrue(web(ebi).contains("Raport roczny"));
	}
}
