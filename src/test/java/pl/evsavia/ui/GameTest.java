/*
 * Plays the wallet game on the phone against the harness's server, starting from the main screen's
 * game tab after logging in. Wallets and orders are set up directly through Data in the
 * background, while the screens are driven by clicks. idle keeps these two from overlapping,
 * because the app's tasks and the test's calls must run one after another. Prices come from Quotes
 * set on the server's data, and server.game.clockShift moves the server's clock forward so orders
 * can expire. Assertions read view texts, started activities, and the server's wallets and orders
 * back through Data.
 */
package pl.evsavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.GameSecurity;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.GameTransactionStatus;
import pl.evsavia.data.GameWallet;
import pl.evsavia.data.Rating;
import pl.evsavia.ui.phone.GameBuyTransactionOptionsPhoneActivity;
import pl.evsavia.ui.phone.GameSaleTransactionOptionsPhoneActivity;
import pl.evsavia.ui.phone.GameWalletOptionsPhoneActivity;
import pl.evsavia.ui.phone.MainPhoneActivity;
import pl.evsavia.ui.phone.MainPhoneView;
import server.Quotes;

/** The wallet game on a phone, against the replacement server (quotes PKN 1001 at 62.50, KGH 1002 at 118.40). */
public class GameTest extends AppHarness {
	private static final int PKN = 1001, KGH = 1002, SHARES = 101;
	/**
	 * One day in milliseconds, used for order expiry and for clock shifts.
	 */
	private static final long DAY = 86400000L;

	private MainPhoneActivity main;
	private GameWalletsListView list;

	/** The main frame on its game tab. */
	@Before
	public void openGameTab() throws Exception {
		logIn("gracz@example.com", "haslo123");
		main = Robolectric.buildActivity(MainPhoneActivity.class).setup().get();
		MainPhoneView frame = (MainPhoneView) main.getContentView();
		frame.gameWalletsBtn.performClick();
		// The game tab's view stack; top() reads whichever view is currently shown on it.
		list = (GameWalletsListView) frame.getMainView().getTopView();
		idle();
	}

	/**
	 * Waits until the app's AsyncTasks (run one after another) have finished and shown their
	 * results; the test's own calls go after them, as the app's clients serve one call at a time.
	 */
	private static void idle() {
		// Three rounds, so tasks started by the results of earlier tasks are waited for as well.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean[] done = new boolean[1];
			// An empty task is executed after the app's tasks. AsyncTask runs tasks one at a time,
			// so its onPostExecute runs only after the tasks queued before it have finished and
			// posted their results.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					done[0] = true;
				}
			}.execute();
			waitFor(() -> done[0]);
		}
	}

	/** Clicks the action bar's n-th button. */
	private static void clickAction(Activity activity, int n) {
		((ViewGroup) activity.findViewById(R.id.actions_lay)).getChildAt(n).performClick();
	}

	/** The activity the given one started last, created and shown. */
	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// Built from the intent the activity started; getNextStartedActivity also removes that
		// intent, so each call takes the next one.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** The view on top of the game tab's stack. */
	@SuppressWarnings("unchecked")
	private <T extends AbstractBaseView> T top() {
		return (T) list.getTopView();
	}

	private static void clickRow(ListView rows, String text) {
		idle();
		// laid out tall enough for all its rows, as WalletsTest.row does
		rows.measure(0, 0);
		// A ListView creates child views only for rows that fit its layout, so without this size
		// the click by text could not reach rows further down.
		rows.layout(0, 0, 480, 2000);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(text)) {
				rows.performItemClick(rows.getChildAt(i), i, i);
				return;
			}
		}
		// Fails with all the list's texts when no row holds the given text.
		fail(text + " not in " + texts(rows));
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A new game wallet of the logged-in user, as the server lists it. */
	private static GameWallet newWallet(String name) throws Exception {
		idle();
		return inBackground(() -> {
			GameWallet wallet = new GameWallet();
			wallet.title = name;
			// The wallet is found again by its title in the user's list, so it comes back as the
			// server keeps it; titles within one test must therefore differ.
			Data.createUserGameWallet(wallet);
			for (GameWallet listed : Data.getUserGameWallets()) {
				if (listed.title.equals(name)) {
					return listed;
				}
			}
			throw new AssertionError(name);
		});
	}

	/** Places an order; a limit of 0 makes it a market (PKC) order, expiring in a week otherwise. */
	private static void order(GameWallet wallet, boolean buy, int quoteId, int count, float limit) throws Exception {
		idle();
		inBackground(() -> {
			GameTransaction order = new GameTransaction();
			order.security = new GameSecurity();
			order.security.rating = rating(SHARES, quoteId);
			order.numberOfValues = count;
			// A limit of 0 marks a market order; the expiry is set a week ahead by the device's
			// clock.
			order.pkc = limit == 0;
			order.priceLimit = limit;
			order.transactionDate = new Date(System.currentTimeMillis() + 7 * DAY);
			if (buy) {
				Data.createBuyGameTransactionInGameWallet(order, wallet);
			} else {
				Data.createSaleGameTransactionInGameWallet(order, wallet);
			}
			return null;
		});
	}

	private static List<GameTransaction> orders(GameWallet wallet, GameTransactionStatus status) throws Exception {
		idle();
		return inBackground(() -> Data.getGameTransactionsForGameWallet(wallet, status));
	}

	private static GameWallet details(GameWallet wallet) throws Exception {
		idle();
		return inBackground(() -> Data.getGameWalletDetails(wallet));
	}

	private static void assertRefused(int code, GameWallet wallet, boolean buy, int quoteId, int count, float limit) throws Exception {
		try {
			order(wallet, buy, quoteId, count, limit);
			fail("accepted");
		} catch (java.util.concurrent.ExecutionException e) {
			assertEquals(code, ((DataException) e.getCause()).getErrorNumber());
		}
	}

	private GameWalletDetailsView openWallet(String name) {
		// Refreshing first makes a wallet created through Data after the tab opened appear in the
		// list.
		list.refreshContent();
		clickRow((ListView) list.findViewById(R.id.game_wallets_list), name);
		idle();
		return top();
	}

	@Test
	public void addsAGameWalletFromTheGameTab() {
		clickAction(main, 0);
		GameWalletOptionsPhoneActivity options = started(main, GameWalletOptionsPhoneActivity.class);
		((TextView) options.findViewById(R.id.title_edit)).setText("Długi termin");
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(options::isFinishing);
		idle();
		// A new wallet starts with 100 000.00 in cash, shown in the list beside its title.
		assertTrue(texts(list).containsAll(List.of("Długi termin", "100 000.00")));
	}

	@Test
	public void renamesAGameWalletThroughItsHeaderInEditMode() throws Exception {
		newWallet("Stary");
		GameWalletDetailsView details = openWallet("Stary");
		// The second action button puts the details into edit mode, where clicking the header
		// opens the wallet's options instead of its statistics.
		clickAction(main, 1);
		details.findViewById(R.id.game_wallet_details).performClick();
		GameWalletOptionsPhoneActivity options = started(main, GameWalletOptionsPhoneActivity.class);
		((TextView) options.findViewById(R.id.title_edit)).setText("Nowy");
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(options::isFinishing);
		// Going back from the details returns to the list, which must show the new title; the
		// server must hold it too.
		main.onBackPressed();
		idle();
		assertTrue(texts(list).contains("Nowy"));
		assertEquals("Nowy", inBackground(Data::getUserGameWallets).get(0).title);
	}

	@Test
	public void deletesAGameWalletAndClosesItsDetails() throws Exception {
		newWallet("Do usunięcia");
		GameWalletDetailsView details = openWallet("Do usunięcia");
		clickAction(main, 1);
		details.findViewById(R.id.game_wallet_details).performClick();
		GameWalletOptionsPhoneActivity options = started(main, GameWalletOptionsPhoneActivity.class);
		options.findViewById(R.id.delete_btn).performClick();
		// After confirming, the options finish and the details close, leaving the list on top with
		// its empty text.
		confirm();
		waitFor(options::isFinishing);
		idle();
		assertEquals(list, top());
		assertTrue(texts(list).contains(main.getString(R.string.wallets_empty)));
		assertTrue(inBackground(Data::getUserGameWallets).isEmpty());
	}

	@Test
	public void showsAWalletsHoldingsAndItsPendingOrders() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		order(wallet, true, PKN, 10, 0);
		// The market buy runs at once: 10 × 62.50 = 625.00, leaving 100 000 − 625 = 99 375.00 in
		// cash. The buy limited at 110 stays pending while KGH is at 118.40.
		order(wallet, true, KGH, 8, 110f);
		GameWalletDetailsView details = openWallet("Portfel");
		assertTrue(texts(details).containsAll(List.of("100 000.00", "625.00", "99 375.00", "PKNORLEN", "x 10")));
		((RadioGroup) details.findViewById(R.id.game_wallet_details_type)).check(R.id.orders_btn);
		// Checking the orders button loads the pending orders, so the purchase of 8 KGHM at 110.00
		// shows once that load is done.
		idle();
		assertTrue(texts(details).containsAll(List.of(main.getString(R.string.purcchase), "KGHM", "x 8", "110.00")));
	}

	@Test
	public void showsAWalletsStatisticsFromItsHeader() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		order(wallet, true, PKN, 10, 0);
		order(wallet, true, KGH, 10, 0);
		// The expected statistics follow from these numbers. Cost is 625 + 1184 = 1809 and cash
		// 100 000 − 1809 = 98 191. Assets are 687.50 + 1184 = 1871.50, so value is 100 062.50, and
		// profit is 62.50, or 0.06% of 100 000. The day's change is 10 × (68.75 − 61) + 10 ×
		// (118.40 − 120.50) = 77.50 − 21 = 56.50. PKN's 68.75 / 62.50 makes it the best holding at
		// 10.00%.
		Quotes.setPrice(server.data, SHARES, PKN, 68.75);
		GameWalletDetailsView details = openWallet("Portfel");
		details.findViewById(R.id.game_wallet_details).performClick();
		GameWalletStatisticsView statistics = top();
		// PKN bought 10 at 62.50, now 68.75 (61 the day before); KGH 10 at 118.40, unchanged (120.50 the day before).
		assertEquals(List.of("Nazwa portfela", "Portfel", "Pozycja w rankingu", "1", "Okres inwestycji", "0 dni", "Waluta", "PLN",
				"Wartość", "100 062.50PLN", "Aktywa", "1 871.50PLN", "Gotówka", "98 191.00PLN", "Koszt zakupu", "1 809.00PLN",
				"Zysk/strata", "62.50", "Stopa zwrotu", "0.06%", "Zmiana dzienna", "56.50", "Zmiana %", "0.06%",
				"Najlepszy walor", "PKNORLEN", "10.00%", "Najgorszy walor", "KGHM", "0.00%"), texts(statistics));
	}

	@Test
	public void deletesAPendingOrderInTheHistory() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		order(wallet, true, KGH, 8, 110f);
		GameWalletDetailsView details = openWallet("Portfel");
		details.findViewById(R.id.game_wallet_details).performClick();
		clickAction(main, 0);
		// The first action, clicked while the statistics are shown, opens the wallet's transaction
		// history.
		GameWalletTransactionsHistoryView history = top();
		idle();
		history.gameTransactionType.check(R.id.pending_btn);
		clickAction(main, 0);
		idle();
		ListView rows = (ListView) history.findViewById(R.id.transactions_list);
		// The pending buy of 8 at 110.00 shows its total, 8 × 110 = 880.00.
		assertTrue(texts(rows).containsAll(List.of("KGHM", "110.00", "8", "880.00")));
		// The row's icon deletes the order after confirmation. The empty view then shows, and the
		// server has no pending orders left.
		rows.getChildAt(0).findViewById(android.R.id.icon1).performClick();
		confirm();
		idle();
		assertEquals(List.of(main.getString(R.string.transactions_empty)), texts(rows.getEmptyView()));
		assertTrue(orders(wallet, GameTransactionStatus.PENDING).isEmpty());
	}

	@Test
	public void showsADoneOrdersDetailsFromTheHistory() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		order(wallet, true, PKN, 10, 0);
		main.showGameWalletTransactionsHistory(wallet);
		GameWalletTransactionsHistoryView history = top();
		clickRow((ListView) history.findViewById(R.id.transactions_list), "PKNORLEN");
		GameTransactionDetailsView transaction = top();
		// The market buy shows its price, its count and its total of 10 × 62.50 = 625.00.
		assertTrue(texts(transaction).containsAll(List.of("PKNORLEN", "62.50", "10", "625.00")));
		// the history's orders hold no current price: the profit is unknown
		assertEquals("-", ((TextView) transaction.findViewById(R.id.profit_txt)).getText().toString());
	}

	/** A sale carries a negative price; it shows without its sign, and its profit as a sale's. */
	@Test
	public void showsASalesPriceAndLimitWithoutSignAndItsProfitAsASales() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		// 20 are bought at 62.50; after the price rises to 66, 15 are sold at market. The sale of
		// 5 limited at 80 stays pending until the clock moves 8 days, past its week, which rejects
		// it.
		order(wallet, true, PKN, 20, 0);
		Quotes.setPrice(server.data, SHARES, PKN, 66);
		order(wallet, false, PKN, 15, 0);
		order(wallet, false, PKN, 5, 80f);
		server.game.clockShift = 8 * DAY;
		// sold 15 at 66.00: at that price its profit is nought, not a negative one
		clickRow((ListView) openWallet("Portfel").findViewById(R.id.game_wallet_securities_list), "PKNORLEN");
		clickRow((ListView) top().findViewById(R.id.transactions_list), "66.00");
		// The sale's profit at the price it was made at, 66, is (66 − 66) × 15 = 0.00.
		assertEquals("0.00", ((TextView) top().findViewById(R.id.profit_txt)).getText().toString());
		Quotes.setPrice(server.data, SHARES, PKN, 63);
		GameWalletDetailsView details = openWallet("Portfel");
		clickRow((ListView) details.findViewById(R.id.game_wallet_securities_list), "PKNORLEN");
		GameSecurityDetailsView holding = top();
		clickRow((ListView) holding.findViewById(R.id.transactions_list), "66.00");
		GameTransactionDetailsView sale = top();
		// sold 15 at 66.00, now 63.00
		assertEquals("66.00", ((TextView) sale.findViewById(R.id.price_txt)).getText().toString());
		// With the price now at 63, the sale shows a gain, because the price fell after selling:
		// (66 − 63) × 15 = 45.00.
		assertEquals("45.00", ((TextView) sale.findViewById(R.id.profit_txt)).getText().toString());

		main.onBackPressed();
		// The rejected limit sale shows its limit, 80.00, without a sign, both in the holding's
		// rejected tab and in the wallet's history.
		holding.gameTransactionType.check(R.id.rejected_btn);
		idle();
		assertTrue(texts(holding.findViewById(R.id.transactions_list)).contains("80.00"));
		main.showGameWalletTransactionsHistory(wallet);
		GameWalletTransactionsHistoryView history = top();
		idle();
		history.gameTransactionType.check(R.id.rejected_btn);
		idle();
		assertTrue(texts(history.findViewById(R.id.transactions_list)).containsAll(List.of("PKNORLEN", "80.00")));
	}

	@Test
	public void showsAHoldingsOrdersInTheirThreeStatesAndSellsPartOfIt() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		// 10 are held, and a sale of 5 limited at 70, above the 62.50 quote, stays pending; its
		// expected value is 5 × 70 = 350.00.
		order(wallet, true, PKN, 10, 0);
		order(wallet, false, PKN, 5, 70f);
		GameWalletDetailsView details = openWallet("Portfel");
		clickRow((ListView) details.findViewById(R.id.game_wallet_securities_list), "PKNORLEN");
		GameSecurityDetailsView holding = top();
		idle();
		assertTrue(texts(holding).containsAll(List.of("PKNORLEN", "10", "62.50", "625.00", main.getString(R.string.purchase_price))));
		holding.gameTransactionType.check(R.id.pending_btn);
		idle();
		assertTrue(texts(holding).containsAll(List.of("70.00", main.getString(R.string.expected_price), "350.00")));
		holding.gameTransactionType.check(R.id.rejected_btn);
		idle();
		// No order has been rejected, so the rejected tab shows the empty text.
		assertTrue(texts(holding).contains(main.getString(R.string.transactions_empty)));

		// On a holding, the first action opens the sale form, which shows the current price.
		clickAction(main, 0);
		GameSaleTransactionOptionsPhoneActivity sale = started(main, GameSaleTransactionOptionsPhoneActivity.class);
		idle();
		assertEquals("62.50", ((TextView) sale.findViewById(R.id.current_price)).getText().toString());
		((TextView) sale.findViewById(R.id.value_count_edit)).setText("4");
		sale.findViewById(R.id.ok_btn).performClick();
		waitFor(sale::isFinishing);
		idle();
		// Selling 4 of the 10 at market leaves 6 in the holding, which is refreshed once the form
		// has finished.
		assertEquals("6", ((TextView) holding.findViewById(R.id.value_count_txt)).getText().toString());
	}

	@Test
	public void buysAQuoteFromItsActionDialogAfterPickingAGameWallet() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		GameTransaction order = new GameTransaction();
		order.security = new GameSecurity();
		// The quote's details are fetched so the form opens with its price, leaving the wallet
		// still to be picked.
		order.security.rating = inBackground(() -> Data.getRatingDetails(rating(SHARES, PKN)));
		main.showGameBuyTransactionOptions(order);
		GameBuyTransactionOptionsPhoneActivity buy = started(main, GameBuyTransactionOptionsPhoneActivity.class);
		clickRow((ListView) buy.findViewById(R.id.game_wallets_list), "Portfel");
		assertEquals("62.50", ((TextView) buy.findViewById(R.id.current_price)).getText().toString());
		((TextView) buy.findViewById(R.id.value_count_edit)).setText("5");
		// 5 × 62.50 = 312.50, which leaves 100 000 − 312.50 = 99 687.50 of the new wallet's cash.
		assertEquals("312.50", ((TextView) buy.findViewById(R.id.total_txt)).getText().toString());
		assertEquals("99 687.50", ((TextView) buy.findViewById(R.id.cash_txt)).getText().toString());
		((CheckBox) buy.findViewById(R.id.price_limit_check)).setChecked(true);
		((TextView) buy.findViewById(R.id.price_limit_edit)).setText("61,50");
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.DATE, 3);
		buy.findViewById(R.id.expire_date_txt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the picker three days ahead, the date the expiry is later compared with.
		picker.updateDate(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		buy.findViewById(R.id.ok_btn).performClick();
		waitFor(buy::isFinishing);
		GameTransaction pending = orders(wallet, GameTransactionStatus.PENDING).get(0);
		// The limit of 61,50 is below 62.50, so the buy waits with the limit as its unit price;
		// only the expiry's day is compared, using the app's day format.
		assertEquals(61.5f, pending.unitPrice, 0);
		assertEquals(5, pending.numberOfValues);
		assertEquals(DateFormat.dayDateFormatter.format(expiry.getTime()), DateFormat.dayDateFormatter.format(pending.transactionDate));
	}

	@Test
	public void aNewOrderPicksTheGameWalletThenTheQuote() throws Exception {
		newWallet("Portfel");
		Rating pkn = rating(SHARES, PKN);
		pkn.name = "PKNORLEN";
		pkn.shortName = "PKN";
		pkn.classificationType = 1;
		// The quote list is written straight into persistence with a fresh update time, so the
		// search reads it without asking the server.
		Data.getPersistence().setRatingsList(List.of(pkn));
		Data.getPersistence().setRatingsListUpdateTime(System.currentTimeMillis());
		GameTransaction order = new GameTransaction();
		order.security = new GameSecurity();
		main.showGameBuyTransactionOptions(order);
		GameBuyTransactionOptionsPhoneActivity buy = started(main, GameBuyTransactionOptionsPhoneActivity.class);
		clickRow((ListView) buy.findViewById(R.id.game_wallets_list), "Portfel");
		// The order has no quote yet, so picking the wallet keeps the form open and moves on to
		// the quote search.
		assertFalse(buy.isFinishing());
		((TextView) buy.findViewById(R.id.search_edit)).setText("pk");
		// Typing "pk" filters the list down to PKN; picking it keeps the form open and loads its
		// price.
		clickRow((ListView) buy.findViewById(R.id.ratings_list), "PKN");
		idle();
		assertFalse(buy.isFinishing());
		assertEquals("62.50", ((TextView) buy.findViewById(R.id.current_price)).getText().toString());
	}

	@Test
	public void theHistoryShowsTheOrdersOfTheWalletSetLast() throws Exception {
		GameWallet first = newWallet("Pierwszy"), second = newWallet("Drugi");
		order(first, true, PKN, 10, 0);
		order(second, true, KGH, 8, 0);
		main.showGameWalletTransactionsHistory(first);
		GameWalletTransactionsHistoryView history = top();
		ListView rows = (ListView) history.findViewById(R.id.transactions_list);
		idle();
		// the done tab, already checked, loads the new wallet's orders
		history.setGameWallet(second);
		idle();
		assertTrue(laidOut(rows).contains("KGHM"));
		// a load for the wallet shown before, ending after the switch, shows none of its orders
		history.setGameWallet(first);
		// The latches hold AsyncTask's serial executor. The task queued here runs after the load
		// for first that the call above started and before the load for second, and it blocks
		// until hold is counted down.
		CountDownLatch held = new CountDownLatch(1), hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<Void>(() -> {
			held.countDown();
			hold.await();
			return null;
		}));
		history.setGameWallet(second);
		// Once held is counted down, the load for first has ended in the background. Idling then
		// delivers its result after the switch to second, so the rows must not show first's
		// PKNORLEN.
		held.await();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = laidOut(rows);
		// Releasing the block lets second's load run; idle then waits for it, and its KGHM row
		// shows again.
		hold.countDown();
		assertFalse(shown.contains("PKNORLEN"));
		idle();
		assertTrue(laidOut(rows).contains("KGHM"));
	}

	private static List<String> laidOut(ListView rows) {
		// Laid out before reading, for the same reason as in clickRow.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 2000);
		return texts(rows);
	}

	@Test
	public void theOrderFormRefusesAnEmptyOrInvalidCountOrLimitAndStaysOpenWhenTheServerRefuses() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		GameTransaction order = new GameTransaction();
		order.security = new GameSecurity();
		order.security.wallet = wallet;
		order.security.rating = inBackground(() -> Data.getRatingDetails(rating(SHARES, PKN)));
		main.showGameBuyTransactionOptions(order);
		GameBuyTransactionOptionsPhoneActivity buy = started(main, GameBuyTransactionOptionsPhoneActivity.class);
		// the totals of the form as opened, at the current price
		assertEquals("100 000.00", ((TextView) buy.findViewById(R.id.cash_txt)).getText().toString());
		// Each entry is a count and a limit. Empty, zero or non-numeric counts, and a limit of 0
		// or a lone comma, all give invalid_data locally, before any request.
		for (String[] input : new String[][] { { "", "" }, { "0", "" }, { "x", "" }, { "5", "0" }, { "5", "," } }) {
			((TextView) buy.findViewById(R.id.value_count_edit)).setText(input[0]);
			((CheckBox) buy.findViewById(R.id.price_limit_check)).setChecked(!input[1].isEmpty());
			((TextView) buy.findViewById(R.id.price_limit_edit)).setText(input[1]);
			ShadowToast.reset();
			buy.findViewById(R.id.ok_btn).performClick();
			assertEquals(buy.getString(R.string.invalid_data), ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) buy.findViewById(R.id.price_limit_check)).setChecked(false);
		((TextView) buy.findViewById(R.id.value_count_edit)).setText("1601");
		// The cost is 1601 × 62.50 = 100 062.50, which exceeds the 100 000 in cash. It passes the
		// form's checks but the server refuses it, so the form shows save_changes_error, stays
		// open, and no order is done.
		buy.findViewById(R.id.ok_btn).performClick();
		idle();
		assertEquals(buy.getString(R.string.save_changes_error), ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());
		assertTrue(orders(wallet, GameTransactionStatus.DONE).isEmpty());
	}

	@Test
	public void ranksEachWalletAmongAllPlayersWalletsByItsReturn() throws Exception {
		// The first player's wallet buys 100 PKN at 62.50, which costs 6250; the second player's
		// new wallet holds only cash, so its return is 0.
		order(newWallet("Pierwszy"), true, PKN, 100, 0);
		logIn("drugi@example.com", "haslo123");
		GameWallet second = newWallet("Drugi");
		Quotes.setPrice(server.data, SHARES, PKN, 63.5);
		// At 63.50 the first wallet gains 100 × 1 = 100 and ranks above, putting the second at 2;
		// at 61.50 it loses 100, and the second ranks 1.
		assertEquals(2, details(second).positionInRank);
		Quotes.setPrice(server.data, SHARES, PKN, 61.5);
		assertEquals(1, details(second).positionInRank);
	}

	@Test
	public void aLimitOrderWaitsUntilTheQuoteReachesItsLimit() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		// The limit of 60 is below 62.50, so the buy waits. At 59.5 it is met and done at the
		// quote, taking 10 × 59.5 = 595 from the cash.
		order(wallet, true, PKN, 10, 60f);
		assertEquals(1, orders(wallet, GameTransactionStatus.PENDING).size());
		assertTrue(orders(wallet, GameTransactionStatus.DONE).isEmpty());
		Quotes.setPrice(server.data, SHARES, PKN, 59.5);
		assertTrue(orders(wallet, GameTransactionStatus.PENDING).isEmpty());
		assertEquals(59.5f, orders(wallet, GameTransactionStatus.DONE).get(0).unitPrice, 0);
		assertEquals(100000 - 595, details(wallet).cashValue, 0);
	}

	@Test
	public void aLimitOrderIsRejectedAfterItsExpiryDayAndRefusedWithOneAlreadyPast() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		order(wallet, true, PKN, 10, 60f);
		// Eight days pass the order's seven, so it is rejected and the cash is back at 100 000. A
		// new order whose expiry, a week ahead by the device's clock, is already past on the
		// server is refused with -206.
		server.game.clockShift = 8 * DAY;
		assertTrue(orders(wallet, GameTransactionStatus.PENDING).isEmpty());
		assertEquals(1, orders(wallet, GameTransactionStatus.REJECTED).size());
		assertEquals(100000, details(wallet).cashValue, 0);
		assertRefused(-206, wallet, true, PKN, 10, 60f);
	}

	@Test
	public void refusesABuyBeyondTheCashThatPendingBuysLeave() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		// The pending 1500 at 60 takes 90 000, leaving 10 000. So 200 at 62.50 = 12 500 is refused
		// with -204, while 100 × 62.50 = 6250 fits.
		order(wallet, true, PKN, 1500, 60f);
		assertRefused(-204, wallet, true, PKN, 200, 0);
		order(wallet, true, PKN, 100, 0);
	}

	@Test
	public void refusesSellingMoreThanHeldOrThanPendingSalesLeave() throws Exception {
		GameWallet wallet = newWallet("Portfel");
		order(wallet, true, PKN, 10, 0);
		// With 10 held, selling 11 is refused with -205, and so is selling any KGH, which isn't
		// held.
		assertRefused(-205, wallet, false, PKN, 11, 0);
		assertRefused(-205, wallet, false, KGH, 1, 0);
		// The sale of 6 limited at 70 stays pending above 62.50 and leaves 4 free, so 5 is refused
		// and 4 is accepted; the holding then counts 10 − 4 = 6.
		order(wallet, false, PKN, 6, 70f);
		assertRefused(-205, wallet, false, PKN, 5, 0);
		order(wallet, false, PKN, 4, 0);
		assertEquals(6, inBackground(() -> Data.getGameSecuritiesForGameWallet(wallet)).get(0).allSecuritiesCount);
	}
}
