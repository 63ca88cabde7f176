/*
 * An Android tablet activity that arranges the app's screens in panes and dialogs. The ratings
 * list sits in the left pane, detail views go to the main pane, and statistics or security details
 * go to the right pane. Option screens open as dialogs. Each show method builds a view, gives it
 * its data object, wraps it in an ActionBarDecorView, and then either puts it in a pane of the
 * shared MainTabletView or passes it to showDialog. On a configuration change the pane views move
 * into a freshly built container, and ratings auto-refresh runs only between resume and pause.
 */
package pl.evsavia.ui.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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
import pl.evsavia.ui.AbstractBaseView;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.AddRatingToCategoryView;
import pl.evsavia.ui.AlertOptionsView;
import pl.evsavia.ui.BuyTransactionOptionsView;
import pl.evsavia.ui.EBIDetailsView;
import pl.evsavia.ui.ESPIDetailsView;
import pl.evsavia.ui.GameSecurityDetailsView;
import pl.evsavia.ui.GameTransactionDetailsView;
import pl.evsavia.ui.GameTransactionOptionsView;
import pl.evsavia.ui.GameWalletDetailsView;
import pl.evsavia.ui.GameWalletOptionsView;
import pl.evsavia.ui.GameWalletStatisticsView;
import pl.evsavia.ui.GameWalletTransactionsHistoryView;
import pl.evsavia.ui.NewsContentOptionsView;
import pl.evsavia.ui.NewsDetailsView;
import pl.evsavia.ui.OptionsView;
import pl.evsavia.ui.RatingNewsDetailsView;
import pl.evsavia.ui.RatingsContentOptionsView;
import pl.evsavia.ui.RatingsListView;
import pl.evsavia.ui.SecurityDetailsView;
import pl.evsavia.ui.WalletDetailsView;
import pl.evsavia.ui.WalletOptionsView;
import pl.evsavia.ui.WalletStatisticsView;

public class MainTabletActivity extends TabletActivity {

	/**
	 * Replaced as a whole in onConfigurationChanged, so every method reads the container through
	 * this field and never keeps its own reference.
	 */
	private MainTabletView panes;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		panes = new MainTabletView(this);
		
		// The ratings list is loaded once here and put in the left pane; the other panes stay
		// empty until a show method fills them.
		RatingsListView list = new RatingsListView(this);
		list.refreshContent();
		panes.setLeftPaneView(new ActionBarDecorView(list));
		
		setContentView(panes);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// All five slots and the selected tab are read before the old container is dropped,
		// because a new MainTabletView starts with every slot empty.
		AbstractBaseView topBar = panes.getTopBarView();
		AbstractBaseView bottomBar = panes.getBottomBarView();
		AbstractBaseView leftView = panes.getLeftPaneView();
		AbstractBaseView mainView = panes.getMainPaneView();
		AbstractBaseView rightView = panes.getRightPaneView();
		int selectedIndex = panes.selectedIndex;
		
		// Clear every slot first: an Android view can have only one parent, so each pane must
		// leave the old container before the new one takes it (the setters remove it only after a fade).
		for (AbstractBaseView v : new AbstractBaseView[] { topBar, bottomBar, leftView, mainView, rightView }) {
			// A slot may be null, for example the main pane after hideWalletDetails, and is
			// skipped.
			if (v != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
		}
		
		// The same pane view objects go into the new container, so what they show is kept across
		// the change.
		panes = new MainTabletView(this);
		
		panes.setTopBarView(topBar);
		panes.setBottomBarView(bottomBar);
		panes.setLeftPaneView(leftView);
		panes.setMainPaneView(mainView);
		panes.setRightPaneView(rightView);
		// The new container keeps the tab, so a tap on the one shown is still ignored and the others still switch.
		panes.selectedIndex = selectedIndex;
		
		// Until this call the old container is still the content view.
		setContentView(panes);
	}
	
	
	/**
	 * Left empty, so the layout built in onCreate stays as it is.
	 */
	@Override
	public void showMain() {
	}
	
	@Override
	public void showNewsContentOptions() {
		NewsContentOptionsView optionsView = new NewsContentOptionsView(this);
		optionsView.refreshContent();
		showDialog(new ActionBarDecorView(optionsView));
	}
	@Override
	public void showNewsDetails(final News news) {
		// If the main pane already holds a NewsDetailsView inside a decor view, that view is
		// reused. It first gets setArticle(null) and then the new news, and the right pane is left
		// untouched.
		View v = panes.getMainView();
		if(v != null && v instanceof ActionBarDecorView && ((ActionBarDecorView) v).getMainView() instanceof NewsDetailsView) {
			((NewsDetailsView) ((ActionBarDecorView) v).getMainView()).setArticle(null);
			((NewsDetailsView) ((ActionBarDecorView) v).getMainView()).setNews(news);
		}
		else {
			// Otherwise a new details view replaces the main pane, and the right pane is set to
			// null, clearing whatever was shown beside it.
			NewsDetailsView detailsView = new NewsDetailsView(MainTabletActivity.this);
			detailsView.setNews(news);
			panes.setMainPaneView(new ActionBarDecorView(detailsView));
			panes.setRightPaneView(null);
		}
	}
	
	@Override
	public void showRatingsContentOptions() {
		RatingsContentOptionsView contentOptions = new RatingsContentOptionsView(this);
		contentOptions.refreshContent();
		showDialog(new ActionBarDecorView(contentOptions));
	}
	@Override
	public void showRatingDetails(final Rating rating) {
		TabletRatingDetailsView ratingDetails = new TabletRatingDetailsView(this);
		ratingDetails.setRating(rating);
		ActionBarDecorView ratingDetailsView = new ActionBarDecorView(ratingDetails);
		// Turns on setShowActionsNamesEnabled for this view's action bar; the other views wrapped
		// here leave it unset.
		ratingDetailsView.getActionBarView().setShowActionsNamesEnabled(true);
		panes.setMainPaneView(ratingDetailsView);
		// topViewChanged is called after the view is already in the main pane and is given the
		// container itself.
		ratingDetailsView.topViewChanged(panes);
		
		// The right pane is cleared, so no wallet statistics or security details remain beside the
		// rating.
		panes.setRightPaneView(null);
		
	}
	@Override
	public void showChart(Chart chart) {
	}
	@Override
	public void showAddRatingToCategory(Rating rating) {
		AddRatingToCategoryView addRatingToCategory = new AddRatingToCategoryView(this);
		addRatingToCategory.setRating(rating);
		addRatingToCategory.refreshContent();
		showDialog(new ActionBarDecorView(addRatingToCategory));
	}
	
	@Override
	public void showESPIDetails(ESPI espi) {
		ESPIDetailsView detailsView = new ESPIDetailsView(this);
		detailsView.setESPI(espi);
		// Unlike the plain showDialog(view) calls, the three detail dialogs pass 600 and 500 to
		// the overload that takes two ints.
		showDialog(new ActionBarDecorView(detailsView), 600, 500);
	}
	@Override
	public void showEBIDetails(EBI ebi) {
		EBIDetailsView detailsView = new EBIDetailsView(this);
		detailsView.setEBI(ebi);
		showDialog(new ActionBarDecorView(detailsView), 600, 500);
	}
	@Override
	public void showRatingNewsDetails(RatingNews ratingNews) {
		RatingNewsDetailsView detailsView = new RatingNewsDetailsView(this);
		detailsView.setRatingNews(ratingNews);
		showDialog(new ActionBarDecorView(detailsView), 600, 500);
	}
	
	
	@Override
	public void showWalletDetails(final Wallet wallet) {
		WalletDetailsView walletDetails = new WalletDetailsView(this);
		walletDetails.setWallet(wallet);
		panes.setMainPaneView(new ActionBarDecorView(walletDetails));
		// Opening a wallet fills two panes: its details in the main pane and, through
		// showWalletStatistics, its statistics in the right pane.
		showWalletStatistics(wallet);
	}
	@Override
	public void hideWalletDetails() {
		panes.setMainPaneView(null);
		// The right pane gets an empty AbstractBaseView rather than null, while the main pane is
		// set to null.
		panes.setRightPaneView(new AbstractBaseView(this));
	}
	@Override
	public void showWalletStatistics(final Wallet wallet) {
		WalletStatisticsView walletStatistics = new WalletStatisticsView(this);
		walletStatistics.setWallet(wallet);
		// Each call puts a new view in the right pane, so anything pushed onto the previous
		// right-pane view goes with it.
		panes.setRightPaneView(new ActionBarDecorView(walletStatistics));
	}
	
	@Override
	public void showWalletOptions(final Wallet wallet) {
		WalletOptionsView walletOptions = new WalletOptionsView(this);
		walletOptions.setWallet(wallet);
		showDialog(new ActionBarDecorView(walletOptions), 400, 300);
	}
	@Override
	public void showSecurityDetails(final Security security) {
		SecurityDetailsView securityDetails = new SecurityDetailsView(this);
		securityDetails.setSecurity(security);
		// Only the right pane changes, so the wallet details stay in the main pane beside the
		// security details.
		panes.setRightPaneView(new ActionBarDecorView(securityDetails));
	}
	@Override
	public void hideSecurityDetails() {
		panes.setRightPaneView(new AbstractBaseView(this));
	}
	@Override
	public void showBuyTransactionOptions(final Transaction transaction) {
		BuyTransactionOptionsView txOptions = new BuyTransactionOptionsView(this);
		txOptions.setTransaction(transaction);
		// Uses showDialog without the two ints, like the news, ratings and game transaction option
		// dialogs.
		showDialog(new ActionBarDecorView(txOptions));
	}
	@Override
	public void showAlertOptions(final Alert alert) {
		AlertOptionsView alertOptions = new AlertOptionsView(this);
		alertOptions.setAlert(alert);
		showDialog(new ActionBarDecorView(alertOptions), 400, 320);
	}
	
	
	@Override
	public void showGameWalletDetails(final GameWallet gameWallet) {
		GameWalletDetailsView walletDetails = new GameWalletDetailsView(this);
		walletDetails.setGameWallet(gameWallet);
		panes.setMainPaneView(new ActionBarDecorView(walletDetails));
		showGameWalletStatistics(gameWallet);
	}
	@Override
	public void hideGameWalletDetails() {
		panes.setMainPaneView(null);
		panes.setRightPaneView(new AbstractBaseView(this));
	}
	@Override
	public void showGameWalletStatistics(final GameWallet gameWallet) {
		GameWalletStatisticsView statistics = new GameWalletStatisticsView(this);
		statistics.setGameWallet(gameWallet);
		panes.setRightPaneView(new ActionBarDecorView(statistics));
	}
	@Override
	public void showGameWalletTransactionsHistory(final GameWallet gameWallet) {
		GameWalletTransactionsHistoryView transactionsHistory = new GameWalletTransactionsHistoryView(this);
		transactionsHistory.setGameWallet(gameWallet);
		// The right pane must hold a view, since pushView is called on it directly. After
		// showGameWalletDetails that view is the statistics view, and after
		// showGameSecurityDetails it is the security details.
		panes.getRightPaneView().pushView(transactionsHistory);
	}
	@Override
	public void showGameSecurityDetails(final GameSecurity gameSecurity) {
		GameSecurityDetailsView securityDetails = new GameSecurityDetailsView(this);
		securityDetails.setGameSecurity(gameSecurity);
		panes.setRightPaneView(new ActionBarDecorView(securityDetails));
	}
	@Override
	public void showGameTransactionDetails(final GameTransaction gameTransaction) {
		GameTransactionDetailsView transactionDetails = new GameTransactionDetailsView(this);
		transactionDetails.setGameTransaction(gameTransaction);
		// Pushed onto the current right-pane view like the history above, so the transaction
		// details replace nothing in the main pane.
		panes.getRightPaneView().pushView(transactionDetails);
	}

	@Override
	public void showGameWalletOptions(final GameWallet gameWallet) {
		GameWalletOptionsView gameWalletOptionsView = new GameWalletOptionsView(this);
		gameWalletOptionsView.setGameWallet(gameWallet);
		showDialog(new ActionBarDecorView(gameWalletOptionsView), 400, 300);
	}
	@Override
	public void showGameBuyTransactionOptions(final GameTransaction gameTransaction) {
		// Buy and sale options share GameTransactionOptionsView; only the BUY or SELL type passed
		// here differs between the two methods.
		GameTransactionOptionsView gameTransactionOptionsView = new GameTransactionOptionsView(this, GameTransactionOptionsView.GameTransactionOptionsViewType.BUY);
		gameTransactionOptionsView.setGameTransaction(gameTransaction);
		showDialog(new ActionBarDecorView(gameTransactionOptionsView));
	}
	@Override
	public void showGameSaleTransactionOptions(final GameTransaction gameTransaction) {
		GameTransactionOptionsView gameTransactionOptionsView = new GameTransactionOptionsView(this, GameTransactionOptionsView.GameTransactionOptionsViewType.SELL);
		gameTransactionOptionsView.setGameTransaction(gameTransaction);
		showDialog(new ActionBarDecorView(gameTransactionOptionsView));
	}

	@Override
	public void showOptions() {
		OptionsView optionsView = new OptionsView(this);
		optionsView.refreshContent();
		// The general options dialog takes the same 400 and 300 as the wallet and game wallet
		// option dialogs.
		showDialog(new ActionBarDecorView(optionsView), 400, 300);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Auto-refresh starts on every resume and stops on every pause, so ratings refresh only
		// while the activity is in the foreground.
		startRatingsAutoRefreshing();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopRatingsAutoRefreshing();
	}
}
