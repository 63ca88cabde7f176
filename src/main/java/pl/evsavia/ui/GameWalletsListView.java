/*
 * Lists the user's game wallets, with a session status line and an ad area. refreshContent fetches
 * the session status and the wallets in one background task, then fills in the status line and
 * passes the wallets to GameWalletsListAdapter. The constructor registers four notification
 * listeners that re-run this refresh when ratings, wallet options, wallet deletion or transaction
 * options change. Tapping a row opens that wallet's details, and both the action and options menus
 * open the options form for a new wallet.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.GameWallet;
import pl.evsavia.data.GpwSessionStatus;
import pl.evsavia.ui.view.AdView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class GameWalletsListView extends GpwStatusBaseView implements
		AdapterView.OnItemClickListener {

	private final GameWalletsListAdapter adapter = new GameWalletsListAdapter(
			this);
	private final ListView gameWalletsList;

	public GameWalletsListView(AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.game_wallets_list, this);
		gameWalletsList = (ListView) findViewById(R.id.game_wallets_list);
		gameWalletsList.setAdapter(adapter);
		gameWalletsList.setOnItemClickListener(this);
		// ListView shows this view whenever the adapter reports zero items, including before the
		// first successful load.
		gameWalletsList.setEmptyView(findViewById(R.id.empty));

		final AdView gameWalletsAd = (AdView) findViewById(R.id.ad);
		gameWalletsAd.setArea("biznes");
		gameWalletsAd.setType("ADLAJT_B");
		gameWalletsAd.refreshAd();

		notificationCenter
				.registerListener(
						RatingsChangedNotification.class,
						new NotificationCenter.NotificationListener<RatingsChangedNotification>() {

							@Override
							public void notificationReceived(
									RatingsChangedNotification notification) {
								// Listeners stay registered after the view leaves the hierarchy.
								// On the first notification that arrives while detached, the
								// listener removes itself instead of refreshing. A detached view
								// therefore does no network work and stops receiving this
								// notification.
								if (!isInViewHierarchy()) {
									notificationCenter
											.unregisterListener(
													RatingsChangedNotification.class,
													this);
									return;
								}

								refreshContent();
							}
						});

		// The same detach check and refresh apply to the three listeners below: wallet options
		// changes, wallet deletions and transaction options changes.
		notificationCenter
				.registerListener(
						GameWalletOptionsChangedNotification.class,
						new NotificationCenter.NotificationListener<GameWalletOptionsChangedNotification>() {

							@Override
							public void notificationReceived(
									GameWalletOptionsChangedNotification notification) {
								if (!isInViewHierarchy()) {
									notificationCenter
											.unregisterListener(
													GameWalletOptionsChangedNotification.class,
													this);
									return;
								}

								refreshContent();
							}
						});

		notificationCenter
				.registerListener(
						GameWalletDeletedNotification.class,
						new NotificationCenter.NotificationListener<GameWalletDeletedNotification>() {

							@Override
							public void notificationReceived(
									GameWalletDeletedNotification notification) {
								if (!isInViewHierarchy()) {
									notificationCenter
											.unregisterListener(
													GameWalletDeletedNotification.class,
													this);
									return;
								}

								refreshContent();
							}
						});

		notificationCenter
				.registerListener(
						GameTransactionOptionsChangedNotification.class,
						new NotificationCenter.NotificationListener<GameTransactionOptionsChangedNotification>() {

							@Override
							public void notificationReceived(
									GameTransactionOptionsChangedNotification notification) {
								if (!isInViewHierarchy()) {
									notificationCenter
											.unregisterListener(
													GameTransactionOptionsChangedNotification.class,
													this);
									return;
								}

								refreshContent();
							}
						});

	}

	public void setGameWallets(List<GameWallet> gameWallets) {
		// Hides the refresh button that a failed load may have shown, now that data has arrived.
		hideRefreshButton();
		adapter.setGameWallets(gameWallets);
		adapter.notifyDataSetChanged();
		gameWalletsList.scheduleLayoutAnimation();
	}

	@Override
	public Menu getActionsMenu() {
		// The menu has one add item with id 0. The selection handlers ignore the id, so any item
		// adds a wallet.
		final Menu menu = new Menu(0, -1, R.string.game_wallets);
		menu.addMenuItem(new MenuItem(0, R.drawable.ic_dodaj, R.string.add_wallet));
		return menu;
	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.game_wallets);
	}

	@Override
	public void onActionsMenuItemSelected(int itemId) {
		addWallet();
	}

	private void addWallet() {
		activity.showGameWalletOptions(new GameWallet());

	}

	@Override
	public void onOptionsMenuItemSelected(int itemId) {
		addWallet();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the wallet from the adapter at the tapped position. A null result opens nothing.
		final GameWallet gameWallet = (GameWallet) parent
				.getAdapter().getItem(position);
		if (gameWallet != null) {
			activity.showGameWalletDetails(gameWallet);
		}
	}

	@Override
	public void refreshContent() {
		refreshGameWallets();
	}

	private void refreshGameWallets() {
		final AsyncTask<Object, Object, List<GameWallet>> task = new AsyncTask<Object, Object, List<GameWallet>>() {

			// Written in doInBackground and read in onPostExecute. AsyncTask runs these steps in
			// order, so the main thread sees the value set in the background.
			GpwSessionStatus sessionStatus;

			@Override
			protected void onPreExecute() {
				showLoadingIndicator(false);
			}

			@Override
			protected List<GameWallet> doInBackground(Object... params) {
				try {
					// The status is fetched first. If either call throws, the whole refresh counts
					// as failed, and neither the status line nor the list changes.
					sessionStatus = Data.getGpwSessionStatus();
					return Data.getUserGameWallets();
				} catch (final Exception e) {
					logException(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<GameWallet> gameWallets) {
				hideLoadingIndicator();
				if (gameWallets == null) {
					showMessage(-1,
							R.string.game_wallets_refresh_error, false);
					showRefreshButton();
				} else {
					// The status line is updated only on success, so it always changes together
					// with a new wallet list.
					setGpwSessionStatus(sessionStatus);
					setGameWallets(gameWallets);
				}
			}

		};
		// A single null value fills the varargs. doInBackground does not read its params.
		task.execute(new Object[] { null });

	}

}
