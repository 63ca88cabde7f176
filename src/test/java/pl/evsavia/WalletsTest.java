/*
 * Drives the phone wallets tab through Robolectric and checks what it shows and saves. Each test
 * first calls walletsTab, which logs in, builds a PhoneActivity and waits for the session line.
 * That call sets phone and tab, which the later steps use to press action-menu items and to follow
 * started activities. The tests then create wallets and buys directly through Data in the
 * background, refresh the views and click through the lists. Each activity is started through
 * start, so it is recorded and torn down after the test. Figures come from the server's quotes:
 * PKN at 62.50 (61.00 the day before) and KGH at 118.40.
 */
package pl.evsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.Security;
import pl.evsavia.data.Transaction;
import pl.evsavia.data.Wallet;
import pl.evsavia.ui.AbstractBaseView;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.SecurityDetailsView;
import pl.evsavia.ui.WalletsListView;
import pl.evsavia.ui.phone.BuyTransactionOptionsPhoneActivity;
import pl.evsavia.ui.phone.PhoneActivity;
import pl.evsavia.ui.phone.WalletOptionsPhoneActivity;

/**
 * The wallets tab on a phone: the list with the session status, a wallet's details, statistics,
 * holdings and transactions, and buying, against the replacement server.
 */
public class WalletsTest extends AppHarness {
	/**
	 * Every controller built by start, kept so closeActivities can end each activity even when its
	 * test fails halfway.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	/**
	 * Set only by walletsTab, so a test must call it before showBuyTransactionOptions or before
	 * following an activity started from the phone.
	 */
	private PhoneActivity phone;
	private ActionBarDecorView tab;

	/** Closes the activities, so that their views stop listening for changes. */
	@After
	public void closeActivities() {
		for (ActivityController<?> controller : started) {
			// setup() created, started and resumed each activity, so they are unwound in the
			// reverse order.
			controller.pause().stop().destroy();
		}
	}

	/** Logs in and shows the wallets tab in a phone activity as MainPhoneView does. */
	private WalletsListView walletsTab() throws Exception {
		logIn("jan@example.com", "haslo123");
		phone = start(Robolectric.buildActivity(PhoneActivity.class));
		WalletsListView list = new WalletsListView(phone);
		list.refreshContent();
		tab = new ActionBarDecorView(list);
		phone.setContentView(tab);
		// The session status is filled asynchronously, so an empty text means the tab has not
		// loaded yet.
		waitFor(() -> ((TextView) list.findViewById(R.id.gpw_session)).length() > 0);
		return list;
	}

	private static Wallet wallet(String name) throws Exception {
		return inBackground(() -> {
			Wallet wallet = new Wallet();
			wallet.title = name;
			Data.createUserWallet(wallet);
			// Taking the first wallet is enough because every test makes at most one wallet.
			return Data.getUserWallets().get(0);
		});
	}

	/** A buy of a quote from the server's data some days ago, as the buy screen sends it. */
	private static void buy(Wallet wallet, int quote, int count, float price, float commission, int daysAgo) throws Exception {
		inBackground(() -> {
			Transaction transaction = new Transaction();
			transaction.security = new Security();
			transaction.security.rating = rating(101, quote);
			transaction.numberOfValues = count;
			transaction.unitPrice = price;
			transaction.commision = commission;
			// Multiplying by the long literal keeps the product in long arithmetic; one day back
			// is now minus 86,400,000 ms.
			transaction.transactionDate = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
			Data.createBuyTransactionInWallet(transaction, wallet);
			return null;
		});
	}

	/** The wallet "Akcje" of 10 PKN and 2 KGH, opened from the tab's list. */
	private static Wallet openPknAndKgh(WalletsListView list) throws Exception {
		Wallet wallet = wallet("Akcje");
		// Each wallet starts with PKN: 10 at 61.00 with 5.00 commission (cost 615.00), and KGH: 2
		// at 120.50 with no commission (cost 241.00), both bought a day ago.
		buy(wallet, 1001, 10, 61f, 5f, 1);
		buy(wallet, 1002, 2, 120.5f, 0f, 1);
		list.refreshContent();
		// The list must already show its single wallet; clicking row 0 replaces the top view with
		// that wallet's details.
		clickRow(list(list, R.id.wallets_list, 1), 0);
		return wallet;
	}

	/** Starts the activity the given one asked for, as Android would. */
	private <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is checked before building from the same intent, so the new activity receives
		// any extras the phone attached.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(Robolectric.buildActivity(type, intent));
	}

	private <T extends Activity> T start(ActivityController<T> controller) {
		started.add(controller);
		return controller.setup().get();
	}

	/**
	 * Lists fill asynchronously, so this waits for an exact row count; a lower or higher count
	 * keeps waiting.
	 */
	private static ListView list(AbstractBaseView view, int id, int rows) {
		ListView list = (ListView) view.getTopView().findViewById(id);
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** A row of a list as laid out now. */
	private static View row(ListView list, int position) {
		// A ListView creates its child row views only after measure and layout; without them
		// getChildAt returns null. The 2000-pixel height holds the few rows these tests use, and
		// child index equals adapter position only while the list is unscrolled.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	private static void clickRow(ListView list, int position) {
		// The row's position serves as both the position and the item id.
		list.performItemClick(row(list, position), position, position);
	}

	/**
	 * Acts on the most recent dialog, so it must run right after the step that opened the
	 * confirmation.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Picks tomorrow in the buy screen's date picker. */
	private static void chooseTomorrow(Activity buy) {
		buy.findViewById(R.id.date_txt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		// The date listener runs only once the main looper is idled, so the screen holds
		// tomorrow's date before the save.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTheSessionStatusAndAddsAWallet() throws Exception {
		WalletsListView list = walletsTab();
		// The prefix is optional, so the line may be just a time and date such as 09:05
		// 01.02.2024.
		assertTrue(texts(list).get(0).matches("(Sesja GPW, )?\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.\\d{4}"));
		assertTrue(texts(list).contains("Brak portfeli"));

		// On the list, action item 0 opens a new wallet's options; the delete button is hidden
		// because nothing exists to delete yet.
		tab.onActionsMenuItemSelected(0);
		WalletOptionsPhoneActivity options = started(phone, WalletOptionsPhoneActivity.class);
		assertEquals(View.INVISIBLE, options.findViewById(R.id.delete_btn).getVisibility());
		type(options, R.id.title_edit, "Emerytura");
		options.findViewById(R.id.ok_btn).performClick();
		waitFor(options::isFinishing);

		List<String> row = texts(row(list(list, R.id.wallets_list, 1), 0));
		// Only the first and last texts are compared: the name and the value, which is 0.00 for an
		// empty wallet.
		assertEquals(List.of("Emerytura", "0.00"), List.of(row.get(0), row.get(row.size() - 1)));
	}

	@Test
	public void detailsShowHoldingsAndStatisticsFromTheServersFigures() throws Exception {
		WalletsListView list = walletsTab();
		openPknAndKgh(list);

		ListView holdings = list(list, R.id.securities_list, 2);
		// PKN: 10 at 62.50 (61.00 the day before) = 625.00, cost 615.00; KGH: 2 at 118.40 = 236.80, cost 241.00.
		assertEquals(List.of("PKN", "x 10", "62.50", "1.50", "2.46%", "10.00", "1.63%", "625.00"), texts(row(holdings, 0)).subList(0, 8));
		View header = list.getTopView().findViewById(R.id.wallet_details);
		// Wallet totals: 625.00 + 236.80 = 861.80 against 615.00 + 241.00 = 856.00 of costs, so
		// 5.80 profit and 5.80 / 856.00 = 0.68%.
		assertEquals(List.of("Stopa zwrotu", "0.68%", "Zysk/strata", "5.80", "Wartość", "861.80"), texts(header));

		header.performClick();
		waitFor(() -> texts(list.getTopView()).contains("856.00"));
		List<String> stats = texts(list.getTopView());
		// KGH loses 241.00 - 236.80 = 4.20, and 4.20 / 241.00 = -1.74%; 5.00 is the sum of
		// commissions.
		assertTrue(stats.containsAll(List.of("Akcje", "0 dni", "PLN", "861.80", "5.00", "856.00", "5.80", "0.68%", "PKN", "1.63%", "KGH", "-1.74%")));
		// bought for 610.00 and 241.00, commissions aside
		assertEquals("851.00", ((TextView) list.getTopView().findViewById(R.id.value_purchase_txt)).getText().toString());
	}

	@Test
	public void editModeRenamesTheWalletAndDeletesAHolding() throws Exception {
		WalletsListView list = walletsTab();
		Wallet wallet = wallet("Akcje");
		buy(wallet, 1001, 10, 61f, 5f, 1);
		list.refreshContent();
		clickRow(list(list, R.id.wallets_list, 1), 0);
		ListView holdings = list(list, R.id.securities_list, 1);

		// Action item 1 switches the details into edit mode, where each row's icon1 deletes it
		// after a confirmation.
		tab.onActionsMenuItemSelected(1);
		row(holdings, 0).findViewById(android.R.id.icon1).performClick();
		confirm();
		waitFor(() -> holdings.getAdapter().getCount() == 0);

		list.getTopView().findViewById(R.id.wallet_details).performClick();
		WalletOptionsPhoneActivity options = started(phone, WalletOptionsPhoneActivity.class);
		assertEquals("Akcje", ((TextView) options.findViewById(R.id.title_edit)).getText().toString());
		type(options, R.id.title_edit, "Obligacje");
		options.findViewById(R.id.ok_btn).performClick();
		// The rename must reach the action bar subtitle of the still-open details, and the stored
		// wallet too.
		TextView subtitle = (TextView) tab.getActionBarView().findViewById(R.id.subtitle_txt);
		waitFor(() -> "Obligacje".equals(subtitle.getText().toString()));
		assertEquals("Obligacje", inBackground(Data::getUserWallets).get(0).title);
	}

	@Test
	public void theEditWalletButtonOpensTheWalletsOptions() throws Exception {
		WalletsListView list = walletsTab();
		wallet("Akcje");
		list.refreshContent();
		clickRow(list(list, R.id.wallets_list, 1), 0);
		waitFor(() -> list.getTopView() != list);
		// The wallet's details loaded, edit mode on.
		inBackground(() -> null);
		tab.onActionsMenuItemSelected(1);
		tapOnScreen(list.getTopView().findViewById(R.id.settings_btn));
		WalletOptionsPhoneActivity options = started(phone, WalletOptionsPhoneActivity.class);
		assertEquals("Akcje", ((TextView) options.findViewById(R.id.title_edit)).getText().toString());
	}

	@Test
	public void deletingTheWalletLeavesItsDetails() throws Exception {
		WalletsListView list = walletsTab();
		wallet("Akcje");
		list.refreshContent();
		clickRow(list(list, R.id.wallets_list, 1), 0);
		waitFor(() -> list.getTopView() != list);
		tab.onActionsMenuItemSelected(1);
		list.getTopView().findViewById(R.id.wallet_details).performClick();
		WalletOptionsPhoneActivity options = started(phone, WalletOptionsPhoneActivity.class);
		options.findViewById(R.id.delete_btn).performClick();
		confirm();
		waitFor(options::isFinishing);
		// After deletion the tab returns to the list itself, and the empty view shows because no
		// wallet is left.
		waitFor(() -> list.getTopView() == list && list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(inBackground(Data::getUserWallets).isEmpty());
	}

	/** PKN as the quote search finds it. */
	private static void searchable() throws Exception {
		Rating pkn = rating(101, 1001);
		pkn.name = "PKNORLEN";
		pkn.shortName = "PKN";
		pkn.classificationType = 1;
		// A one-quote ratings list stamped with the current time is what the buy screen's search
		// matches against.
		Data.getPersistence().setRatingsList(List.of(pkn));
		Data.getPersistence().setRatingsListUpdateTime(System.currentTimeMillis());
	}

	@Test
	public void buyingFromTheWalletPicksAQuoteAndShowsTheTotal() throws Exception {
		WalletsListView list = walletsTab();
		wallet("Akcje");
		searchable();
		list.refreshContent();
		clickRow(list(list, R.id.wallets_list, 1), 0);
		waitFor(() -> list.getTopView() != list);

		tab.onActionsMenuItemSelected(0);
		BuyTransactionOptionsPhoneActivity buy = started(phone, BuyTransactionOptionsPhoneActivity.class);
		AbstractBaseView form = buy.getContentView();
		type(buy, R.id.search_edit, "pk");
		// "pk" must match exactly one quote; choosing it fills in the server's price of 62.50.
		clickRow(list(form, R.id.ratings_list, 1), 0);
		waitFor(() -> "62.50".equals(((TextView) buy.findViewById(R.id.price_edit)).getText().toString()));
		type(buy, R.id.value_count_edit, "10");
		type(buy, R.id.provision_edit, "5");
		assertEquals("625.00", ((TextView) buy.findViewById(R.id.total_txt)).getText().toString());
		// 10 × 62.50 = 625.00 before commission; adding the 5.00 commission gives 630.00.
		assertEquals("630.00", ((TextView) buy.findViewById(R.id.income_txt)).getText().toString());
		buy.findViewById(R.id.ok_btn).performClick();
		waitFor(buy::isFinishing);

		ListView holdings = list(list, R.id.securities_list, 1);
		assertEquals(List.of("PKN", "x 10"), texts(row(holdings, 0)).subList(0, 2));
	}

	@Test
	public void buyingAQuotePicksTheWallet() throws Exception {
		walletsTab();
		wallet("Akcje");
		// A quote's action dialog offers its details, loaded in full.
		Transaction transaction = new Transaction();
		transaction.security = new Security();
		// The full details give the buy screen a quote, so it only asks for a wallet; once one is
		// picked, KGH's price 118.40 fills in.
		transaction.security.rating = inBackground(() -> Data.getRatingDetails(rating(101, 1002)));
		phone.showBuyTransactionOptions(transaction);
		BuyTransactionOptionsPhoneActivity buy = started(phone, BuyTransactionOptionsPhoneActivity.class);
		ListView wallets = list(buy.getContentView(), R.id.wallets_list, 1);
		assertEquals("Akcje", ((TextView) row(wallets, 0)).getText().toString());
		clickRow(wallets, 0);
		waitFor(() -> "118.40".equals(((TextView) buy.findViewById(R.id.price_edit)).getText().toString()));
		type(buy, R.id.value_count_edit, "3");
		buy.findViewById(R.id.ok_btn).performClick();
		waitFor(buy::isFinishing);
	}

	@Test
	public void aPurchaseOfNeitherWalletNorQuotePicksBothInTurn() throws Exception {
		walletsTab();
		wallet("Akcje");
		searchable();
		Transaction transaction = new Transaction();
		transaction.security = new Security();
		phone.showBuyTransactionOptions(transaction);
		BuyTransactionOptionsPhoneActivity buy = started(phone, BuyTransactionOptionsPhoneActivity.class);
		clickRow(list(buy.getContentView(), R.id.wallets_list, 1), 0);
		// With a wallet but still no quote, the screen must stay open and offer the search.
		assertFalse(buy.isFinishing());
		type(buy, R.id.search_edit, "pk");
		clickRow(list(buy.getContentView(), R.id.ratings_list, 1), 0);
		waitFor(() -> "62.50".equals(((TextView) buy.findViewById(R.id.price_edit)).getText().toString()));
		assertFalse(buy.isFinishing());
	}

	@Test
	public void deletingAHoldingDeletesTheOneChosenThoughAReloadMovedIt() throws Exception {
		WalletsListView list = walletsTab();
		Wallet wallet = openPknAndKgh(list);
		ListView holdings = list(list, R.id.securities_list, 2);
		tab.onActionsMenuItemSelected(1);
		// Row 1 is KGH here, since PKN comes first.
		row(holdings, 1).findViewById(android.R.id.icon1).performClick();
		// while asked, PKN is sold and bought again elsewhere: KGH comes first on the next reload
		inBackground(() -> {
			Data.deleteSecurity(Data.getSecuritiesForWallet(wallet).get(0));
			return null;
		});
		buy(wallet, 1001, 10, 61f, 5f, 1);
		list.getTopView().refreshContent();
		// The confirmation is still open while the list reloads with KGH at row 0. Confirming must
		// delete KGH, the holding chosen, not whatever now sits at row 1, so PKN must remain.
		waitFor(() -> "KGH".equals(texts(row(holdings, 0)).get(0)));
		confirm();
		waitFor(() -> holdings.getAdapter().getCount() == 1);
		assertEquals("PKN", texts(row(holdings, 0)).get(0));
	}

	@Test
	public void aLateReloadOfAHoldingLeavesTheOneShownSince() throws Exception {
		walletsTab();
		Wallet wallet = wallet("Akcje");
		buy(wallet, 1001, 10, 61f, 5f, 1);
		buy(wallet, 1002, 2, 120.5f, 0f, 1);
		List<Security> held = inBackground(() -> Data.getSecuritiesForWallet(wallet));
		Security kgh = held.get(1);
		kgh.transactions = inBackground(() -> Data.getTransactionsForSecurity(kgh));
		SecurityDetailsView details = new SecurityDetailsView(phone);
		details.setSecurity(held.get(0));
		// The load begun for PKN may finish after KGH is set; the view must keep showing KGH.
		details.setSecurity(kgh);
		inBackground(() -> null);
		// Running the background work and then idling the main looper delivers any late PKN result
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("KGH", ((TextView) details.findViewById(R.id.short_name_txt)).getText().toString());
	}

	@Test
	public void holdingDetailsListDeleteAndEditTransactions() throws Exception {
		WalletsListView list = walletsTab();
		Wallet wallet = wallet("Akcje");
		buy(wallet, 1001, 10, 61f, 5f, 1);
		// A second PKN buy today: 4 at 70.00 with 2.00 commission, listed first as the newest.
		buy(wallet, 1001, 4, 70f, 2f, 0);
		list.refreshContent();
		clickRow(list(list, R.id.wallets_list, 1), 0);
		clickRow(list(list, R.id.securities_list, 1), 0);
		ListView transactions = list(list, R.id.transactions_list, 2);
		// 4 at 70.00 + 2.00 is now worth 250.00: a loss of 32.00.
		List<String> bought = texts(row(transactions, 0));
		// 4 × 70.00 = 280.00 plus 2.00 costs 282.00; now worth 4 × 62.50 = 250.00, a loss of
		// 32.00, and -32.00 / 282.00 = -11.35%.
		assertTrue(bought.containsAll(List.of("Data zakupu", "4", "Cena zakupu", "70.00", "280.00", "-32.00", "-11.35%")));
		// The holding's count sums both buys: 10 + 4.
		assertEquals("14", ((TextView) list.getTopView().findViewById(R.id.value_count_txt)).getText().toString());

		tab.onActionsMenuItemSelected(1);
		row(transactions, 0).findViewById(android.R.id.icon1).performClick();
		confirm();
		waitFor(() -> transactions.getAdapter().getCount() == 1);
		tab.onActionsMenuItemSelected(2);

		clickRow(list(list, R.id.transactions_list, 1), 0);
		BuyTransactionOptionsPhoneActivity edit = started(phone, BuyTransactionOptionsPhoneActivity.class);
		waitFor(() -> "61.00".equals(((TextView) edit.findViewById(R.id.price_edit)).getText().toString()));
		assertEquals("10", ((TextView) edit.findViewById(R.id.value_count_edit)).getText().toString());
		type(edit, R.id.value_count_edit, "12");
		edit.findViewById(R.id.ok_btn).performClick();
		waitFor(edit::isFinishing);
		waitFor(() -> "12".equals(((TextView) list.getTopView().findViewById(R.id.value_count_txt)).getText().toString()));
		// The count rises to 12 while one transaction remains, so saving edits the existing buy
		// and adds none.
		assertEquals(1, transactions.getAdapter().getCount());
	}

	@Test
	public void buyRefusesInvalidNumbersAndAFutureDate() throws Exception {
		walletsTab();
		Wallet wallet = wallet("Akcje");
		Transaction transaction = new Transaction();
		transaction.security = new Security();
		transaction.security.wallet = wallet;
		transaction.security.rating = rating(101, 1001);
		phone.showBuyTransactionOptions(transaction);
		BuyTransactionOptionsPhoneActivity buy = started(phone, BuyTransactionOptionsPhoneActivity.class);
		waitFor(() -> "62.50".equals(((TextView) buy.findViewById(R.id.price_edit)).getText().toString()));
		// The pairs are a zero count, an empty count and a negative price. The toast is checked
		// right after the click without waiting, so the check happens before anything is sent.
		for (String[] priceAndCount : new String[][] {{"62.50", "0"}, {"62.50", ""}, {"-1", "3"}}) {
			// Clearing toasts first ensures each check sees this attempt's message, not the
			// previous one.
			ShadowToast.reset();
			type(buy, R.id.price_edit, priceAndCount[0]);
			type(buy, R.id.value_count_edit, priceAndCount[1]);
			buy.findViewById(R.id.ok_btn).performClick();
			assertEquals("Nieprawidłowe dane", ShadowToast.getTextOfLatestToast());
		}

		// The server refuses a purchase dated in the future; the screen stays.
		chooseTomorrow(buy);
		type(buy, R.id.price_edit, "62.50");
		buy.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> "Nie udało się zapisać zmian".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(buy.isFinishing());
		// Nothing is saved after the refusal, so the wallet holds no security.
		assertTrue(inBackground(() -> Data.getSecuritiesForWallet(wallet)).isEmpty());
	}

	@Test
	public void aRefusedEditKeepsTheTransaction() throws Exception {
		WalletsListView list = walletsTab();
		Wallet wallet = wallet("Akcje");
		buy(wallet, 1001, 10, 61f, 5f, 1);
		list.refreshContent();
		clickRow(list(list, R.id.wallets_list, 1), 0);
		clickRow(list(list, R.id.securities_list, 1), 0);
		clickRow(list(list, R.id.transactions_list, 1), 0);
		BuyTransactionOptionsPhoneActivity edit = started(phone, BuyTransactionOptionsPhoneActivity.class);
		waitFor(() -> "61.00".equals(((TextView) edit.findViewById(R.id.price_edit)).getText().toString()));
		chooseTomorrow(edit);
		edit.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> "Nie udało się zapisać zmian".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		// The refused edit leaves the original count of 10 in the stored holding.
		assertEquals(10, inBackground(() -> Data.getSecuritiesForWallet(wallet)).get(0).allSecuritiesCount);
	}
}
