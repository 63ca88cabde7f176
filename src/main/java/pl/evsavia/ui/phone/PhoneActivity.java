/*
 * Implements the navigation methods of AbstractBaseActivity for phones in two ways: some screens
 * start a dedicated activity, others build a view, give it its data and push it onto the view
 * returned by getContentView(), staying inside the current activity. When an activity needs data,
 * the object is first handed over with passObject and the started activity reads it back with
 * getPassedObject in its onCreate. Subclasses in this package extend it to host one screen each,
 * inheriting the window setup and the ability to open further screens.
 */
package pl.evsavia.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import pl.evsavia.data.Alert;
import pl.evsavia.data.Chart;
import pl.evsavia.data.EBI;
import pl.evsavia.data.ESPI;
import pl.evsavia.data.GameSecurity;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.GameWallet;
import pl.evsavia.data.News;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingNews;
import pl.evsavia.data.Security;
import pl.evsavia.data.Transaction;
import pl.evsavia.data.Wallet;
import pl.evsavia.ui.AbstractBaseActivity;
import pl.evsavia.ui.ConditionsView;
import pl.evsavia.ui.GameSecurityDetailsView;
import pl.evsavia.ui.GameTransactionDetailsView;
import pl.evsavia.ui.GameWalletDetailsView;
import pl.evsavia.ui.GameWalletStatisticsView;
import pl.evsavia.ui.GameWalletTransactionsHistoryView;
import pl.evsavia.ui.LoginView;
import pl.evsavia.ui.RatingDetailsView;
import pl.evsavia.ui.RegisterView;
import pl.evsavia.ui.ResetPasswordView;
import pl.evsavia.ui.SecurityDetailsView;
import pl.evsavia.ui.WalletDetailsView;
import pl.evsavia.ui.WalletStatisticsView;

/**
 * Phone specific implementation for {@link AbstractBaseActivity}.
 * Screens are either opened as separate activities or pushed as views
 * onto the current content view.
 */
public class PhoneActivity extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is dropped right after super.onCreate because Android accepts window
		// features only before any content is set; subclasses call setContentView after this super
		// call, which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void showWelcome() {
		// WelcomePhoneActivity finishes itself when it moves on to the main screen, so the welcome
		// activity does not remain below it.
		startActivity(new Intent(this, WelcomePhoneActivity.class));
	}

	@Override
	public void showRegisterForm() {
		// Form screens are pushed onto the current content view instead of starting an activity,
		// so no object has to be passed.
		getContentView().pushView(new RegisterView(this));
	}

	@Override
	public void showLoginForm() {
		getContentView().pushView(new LoginView(this));
	}

	@Override
	public void showConditions() {
		getContentView().pushView(new ConditionsView(this));
	}

	@Override
	public void showResetPasswordForm() {
		getContentView().pushView(new ResetPasswordView(this));
	}

	@Override
	public void showMain() {
		startActivity(new Intent(this, MainPhoneActivity.class));
	}

	@Override
	public void showNewsContentOptions() {
		startActivity(new Intent(this, NewsContentOptionsPhoneActivity.class));
	}

	@Override
	public void showNewsDetails(News news) {
		// passObject must run before startActivity so the object is already available when the
		// started activity's onCreate calls getPassedObject, as RatingNewsDetailsPhoneActivity
		// does.
		passObject(news);
		startActivity(new Intent(this, NewsDetailsPhoneActivity.class));
	}

	@Override
	public void showRatingsContentOptions() {
		startActivity(new Intent(this, RatingsContentOptionsPhoneActivity.class));
	}

	@Override
	public void showRatingDetails(Rating rating) {
		// The view receives its rating before it is pushed, so it already has its data when it is
		// shown.
		RatingDetailsView ratingView = new RatingDetailsView(this);
		ratingView.setRating(rating);
		getContentView().pushView(ratingView);
	}

	@Override
	public void showChart(Chart chart) {
		passObject(chart);
		startActivity(new Intent(this, ChartPhoneActivity.class));
	}

	@Override
	public void showAddRatingToCategory(Rating rating) {
		passObject(rating);
		startActivity(new Intent(this, AddRatingToCategoryPhoneActivity.class));
	}

	@Override
	public void showESPIDetails(ESPI espi) {
		passObject(espi);
		startActivity(new Intent(this, ESPIDetailsPhoneActivity.class));
	}

	@Override
	public void showEBIDetails(EBI ebi) {
		passObject(ebi);
		startActivity(new Intent(this, EBIDetailsPhoneActivity.class));
	}

	@Override
	public void showRatingNewsDetails(RatingNews ratingNews) {
		passObject(ratingNews);
		startActivity(new Intent(this, RatingNewsDetailsPhoneActivity.class));
	}

	@Override
	public void showWalletDetails(Wallet wallet) {
		WalletDetailsView walletDetailsView = new WalletDetailsView(this);
		walletDetailsView.setWallet(wallet);
		getContentView().pushView(walletDetailsView);
	}

	/**
	 * Hiding goes through onBackPressed, the same path as the device back key, rather than
	 * removing the view directly; the security and game wallet variants do the same.
	 */
	@Override
	public void hideWalletDetails() {
		// TODO check if this works for Wallet different than GameWallet
		onBackPressed();
	}

	@Override
	public void showWalletStatistics(Wallet wallet) {
		// Statistics are pushed in place here, while WalletStatisticsPhoneActivity hosts the same
		// view as a separate activity.
		WalletStatisticsView walletStatisticsView = new WalletStatisticsView(this);
		walletStatisticsView.setWallet(wallet);
		getContentView().pushView(walletStatisticsView);
	}

	@Override
	public void showSecurityDetails(Security security) {
		SecurityDetailsView securityDetails = new SecurityDetailsView(this);
		securityDetails.setSecurity(security);
		getContentView().pushView(securityDetails);
	}

	@Override
	public void hideSecurityDetails() {
		// TODO check if this works for Security different than GameSecurity
		onBackPressed();
	}

	/**
	 * Option screens for transactions, wallets and alerts each run as a separate activity that
	 * receives its object through passObject.
	 */
	@Override
	public void showBuyTransactionOptions(Transaction transaction) {
		passObject(transaction);
		startActivity(new Intent(this, BuyTransactionOptionsPhoneActivity.class));
	}

	@Override
	public void showWalletOptions(Wallet wallet) {
		passObject(wallet);
		// WalletOptionsPhoneActivity casts the passed object to Wallet, so only a Wallet may be
		// handed over on this path.
		startActivity(new Intent(this, WalletOptionsPhoneActivity.class));		
	}

	@Override
	public void showAlertOptions(Alert alert) {
		passObject(alert);
		startActivity(new Intent(this, AlertOptionsPhoneActivity.class));
	}

	@Override
	public void showGameWalletDetails(GameWallet gameWallet) {
		// Game wallet, security and transaction details follow the in-place pattern: create the
		// view, set its object, then push it.
		GameWalletDetailsView gameWalletDetailsView = new GameWalletDetailsView(this);
		gameWalletDetailsView.setGameWallet(gameWallet);
		getContentView().pushView(gameWalletDetailsView);
	}

	@Override
	public void hideGameWalletDetails() {
		onBackPressed();
	}

	@Override
	public void showGameWalletStatistics(GameWallet gameWallet) {
		GameWalletStatisticsView gameWalletStatisticsView = new GameWalletStatisticsView(this);
		gameWalletStatisticsView.setGameWallet(gameWallet);
		getContentView().pushView(gameWalletStatisticsView);
	}

	@Override
	public void showGameWalletTransactionsHistory(GameWallet gameWallet) {
		GameWalletTransactionsHistoryView history = new GameWalletTransactionsHistoryView(this);
		history.setGameWallet(gameWallet);
		getContentView().pushView(history);
	}

	@Override
	public void showGameSecurityDetails(GameSecurity gameSecurity) {
		GameSecurityDetailsView gameSecurityDetails = new GameSecurityDetailsView(this);
		gameSecurityDetails.setGameSecurity(gameSecurity);
		getContentView().pushView(gameSecurityDetails);
	}

	@Override
	public void showGameTransactionDetails(GameTransaction gameTransaction) {
		GameTransactionDetailsView details = new GameTransactionDetailsView(this);
		details.setGameTransaction(gameTransaction);
		getContentView().pushView(details);
	}

	@Override
	public void showGameWalletOptions(GameWallet gameWallet) {
		passObject(gameWallet);
		startActivity(new Intent(this, GameWalletOptionsPhoneActivity.class));
	}

	/**
	 * The buy and sale variants pass the same GameTransaction type and differ only in the activity
	 * they start.
	 */
	@Override
	public void showGameBuyTransactionOptions(GameTransaction transaction) {
		passObject(transaction);
		startActivity(new Intent(this, GameBuyTransactionOptionsPhoneActivity.class));
	}

	@Override
	public void showGameSaleTransactionOptions(GameTransaction transaction) {
		passObject(transaction);
		startActivity(new Intent(this, GameSaleTransactionOptionsPhoneActivity.class));
	}

	@Override
	public void showOptions() {
		// Options need no data, so nothing is passed before starting the activity.
		startActivity(new Intent(this, OptionsPhoneActivity.class));
	}

}
