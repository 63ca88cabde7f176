/*
 * Shows one game wallet's figures, its held securities and its pending transactions, and lets the
 * user reorder securities or open related screens. setGameWallet fills the value fields and the
 * securities list. When a wallet arrives without securities it calls refreshContent, whose
 * background task reloads the session status, the wallet, its securities and its pending
 * transactions, then passes them back through setGameWallet and the transactions adapter. A
 * non-null drop listener on the securities list marks reorder mode, which changes what a header
 * click opens and which menu items are offered. Listeners registered in the constructor refresh or
 * close the view, and each removes itself once the view has left the hierarchy.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.GameSecurity;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.GameTransactionStatus;
import pl.evsavia.data.GameWallet;
import pl.evsavia.data.GpwSessionStatus;
import pl.evsavia.ui.view.EditableListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.evsavia.ui.view.ValueTextView;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class GameWalletDetailsView extends GpwStatusBaseView implements EditableListView.OnItemDroppedListener {

	private final GameSecuritiesListAdapter securitiesAdapter = new GameSecuritiesListAdapter(this);
	private final GameWalletTransactionsListAdapter transactionsAdapter = new GameWalletTransactionsListAdapter(this);
	private final ListView transactionsList;
	private final ValueTextView returnTxt;
	private final ValueTextView profitLossTxt;
	private final ValueTextView valueTxt;
	private final ValueTextView assetsTxt;
	private final ValueTextView cashTxt;
	private final EditableListView securitiesList;
	private final View settingsBtn;
	private final View detailsView;
	/**
	 * Stays null until setGameWallet is called; while null, header clicks and refreshes do
	 * nothing.
	 */
	private GameWallet gameWallet;

	public GameWalletDetailsView(final AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.game_wallet_details, this);

		detailsView = findViewById(R.id.game_wallet_details);
		detailsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Outside reorder mode a header click opens the statistics; in reorder mode it
				// opens the wallet options instead.
				if (gameWallet != null) {
					if (securitiesList.getOnItemDroppedListener() == null) {
						activity.showGameWalletStatistics(gameWallet);
					} else {
						activity.showGameWalletOptions(gameWallet);
					}
				}
			}
		});

		returnTxt = (ValueTextView) findViewById(R.id.return_txt);
		profitLossTxt = (ValueTextView) findViewById(R.id.profit_loss_txt);
		valueTxt = (ValueTextView) findViewById(R.id.value_txt);
		assetsTxt = (ValueTextView) findViewById(R.id.assets_txt);
		cashTxt = (ValueTextView) findViewById(R.id.cash_txt);
		settingsBtn = findViewById(R.id.settings_btn);
		// Hidden until the settings menu item switches the view into reorder mode.
		settingsBtn.setVisibility(View.GONE);

		final ViewSwitcher detailsTypeSwitcher = (ViewSwitcher) findViewById(R.id.game_wallet_details_type_switcher);
		final RadioGroup detailsType = (RadioGroup) findViewById(R.id.game_wallet_details_type);
		detailsType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to switcher children by position: assets to child 0, orders to
				// child 1. Any other id leaves the switcher unchanged.
				if (checkedId == R.id.assets_btn) {
					detailsTypeSwitcher.setDisplayedChild(0);
				} else if (checkedId == R.id.orders_btn) {
					detailsTypeSwitcher.setDisplayedChild(1);
				}
			}
		});

		securitiesList = (EditableListView) findViewById(R.id.game_wallet_securities_list);
		securitiesList.setAdapter(securitiesAdapter);
		securitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Null items are ignored, so a click that yields no security opens nothing.
				final GameSecurity gameSecurity = (GameSecurity) parent.getAdapter().getItem(position);
				if (gameSecurity != null) {
					activity.showGameSecurityDetails(gameSecurity);
				}
			}
		});
		securitiesList.setEmptyView(findViewById(R.id.empty));

		transactionsList = (ListView) findViewById(R.id.game_wallet_transactions_list);
		transactionsList.setAdapter(transactionsAdapter);
		transactionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final GameTransaction transaction = (GameTransaction) parent.getItemAtPosition(position);
				if (transaction != null) {
					activity.showGameTransactionDetails(transaction);
				}
			}
		});
		transactionsList.setEmptyView(findViewById(R.id.empty2));

		// Each of these listeners checks isInViewHierarchy on every notification and unregisters
		// itself once the view is detached, so a discarded view stops reacting without any
		// explicit teardown.
		notificationCenter.registerListener(RatingsChangedNotification.class,
				new NotificationCenter.NotificationListener<RatingsChangedNotification>() {

					@Override
					public void notificationReceived(RatingsChangedNotification notification) {
						if (!isInViewHierarchy()) {
							notificationCenter.unregisterListener(RatingsChangedNotification.class, this);
						} else {
							refreshContent();
						}
					}
				});

		notificationCenter.registerListener(GameWalletOptionsChangedNotification.class,
				new NotificationCenter.NotificationListener<GameWalletOptionsChangedNotification>() {

					@Override
					public void notificationReceived(GameWalletOptionsChangedNotification notification) {
						if (!isInViewHierarchy()) {
							notificationCenter.unregisterListener(GameWalletOptionsChangedNotification.class, this);
						} else {
							refreshContent();
						}
					}
				});

		notificationCenter.registerListener(GameWalletDeletedNotification.class,
				new NotificationCenter.NotificationListener<GameWalletDeletedNotification>() {

					@Override
					public void notificationReceived(GameWalletDeletedNotification notification) {
						// A deleted wallet closes this screen instead of refreshing it.
						if (!isInViewHierarchy()) {
							notificationCenter.unregisterListener(GameWalletDeletedNotification.class, this);
						} else {
							activity.hideGameWalletDetails();
						}
					}
				});

		notificationCenter.registerListener(GameTransactionOptionsChangedNotification.class,
				new NotificationCenter.NotificationListener<GameTransactionOptionsChangedNotification>() {

					@Override
					public void notificationReceived(GameTransactionOptionsChangedNotification notification) {
						if (!isInViewHierarchy()) {
							notificationCenter.unregisterListener(GameTransactionOptionsChangedNotification.class, this);
						} else {
							refreshContent();
						}
					}
				});

		// Runs after the listener is attached, so checking assets also sets the switcher to child
		// 0.
		detailsType.check(R.id.assets_btn);
	}

	/**
	 * A null wallet sets every figure to NaN and gives the adapter null securities. A wallet whose
	 * securities are null starts a refresh. The refresh result comes back through this method with
	 * securities loaded from Data.
	 */
	public void setGameWallet(GameWallet gameWallet) {
		this.gameWallet = gameWallet;
		profitLossTxt.setValue(gameWallet == null ? Float.NaN : gameWallet.lossOrProfitValue);
		returnTxt.setValue(gameWallet == null ? Float.NaN : gameWallet.returnOfInvestment);
		valueTxt.setValue(gameWallet == null ? Float.NaN : gameWallet.totalValue);
		assetsTxt.setValue(gameWallet == null ? Float.NaN : gameWallet.allSecuritiesValue);
		cashTxt.setValue(gameWallet == null ? Float.NaN : gameWallet.cashValue);

		securitiesAdapter.setGameSecurities(gameWallet == null ? null : gameWallet.securities);
		securitiesAdapter.notifyDataSetChanged();
		securitiesList.scheduleLayoutAnimation();
		if (gameWallet != null && gameWallet.securities == null) {
			refreshContent();
		}

		topViewChanged(this);
	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.game_wallet_details);
	}

	@Override
	public String getActionBarSubtitle() {
		return gameWallet == null ? null : gameWallet.title;
	}

	@Override
	public Menu getActionsMenu() {
		// In normal mode the menu offers new purchase and settings; in reorder mode it offers only
		// ready.
		final Menu menu = new Menu(0, -1, R.string.wallet_details);
		if (securitiesList.getOnItemDroppedListener() == null) {
			menu.addMenuItem(new MenuItem(OPTION_MENU_NEW_PURCHASE, R.drawable.ic_dodaj, R.string.new_purchase));
			menu.addMenuItem(new MenuItem(OPTION_MENU_SETTINGS, R.drawable.ic_ustawienia,
					R.string.game_wallet_settings));
		} else {
			menu.addMenuItem(new MenuItem(OPTION_MENU_READY, -1, R.string.ready));
		}
		return menu;
	}

	@Override
	public void onActionsMenuItemSelected(int id) {
		// Action bar selections are handled exactly like options menu selections.
		onOptionsMenuItemSelected(id);
	}

	/**
	 * These ids are given to MenuItem in getActionsMenu and come back as the id in
	 * onOptionsMenuItemSelected.
	 */
	private static final int OPTION_MENU_NEW_PURCHASE = 0;
	private static final int OPTION_MENU_SETTINGS = 1;
	private static final int OPTION_MENU_READY = 2;

	@Override
	public void onOptionsMenuItemSelected(int id) {
		switch (id) {
			case OPTION_MENU_NEW_PURCHASE:
				// The empty transaction carries only the target wallet, through its security, into
				// the buy screen.
				final GameTransaction transaction = new GameTransaction();
				transaction.security = new GameSecurity();
				transaction.security.wallet = gameWallet;
				activity.showGameBuyTransactionOptions(transaction);
				break;
			case OPTION_MENU_SETTINGS:
				// Settings enters reorder mode. The drop listener set here is the flag that
				// getActionsMenu and the header click test.
				settingsBtn.setVisibility(View.VISIBLE);
				securitiesList.setOnItemDroppedListener(this);
				break;
			case OPTION_MENU_READY:
				settingsBtn.setVisibility(View.GONE);
				securitiesList.setOnItemDroppedListener(null);
				break;
		}
	}

	@Override
	public void itemDropped(int from, int to) {
		final GameSecurity security = gameWallet.securities.get(from);
		gameWallet.securities.remove(from);
		gameWallet.securities.add(to, security);

		securitiesAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshContent() {
		refreshGameSecuritiesAndPendingTransactions();
	}

	private void refreshGameSecuritiesAndPendingTransactions() {
		if (gameWallet != null) {
			final AsyncTask<GameWallet, Object, GameWallet> task = new AsyncTask<GameWallet, Object, GameWallet>() {

				private GpwSessionStatus sessionStatus;
				private List<GameTransaction> gamePendingTransactions;

				@Override
				protected void onPreExecute() {
					showLoadingIndicator(false);
				}

				@Override
				protected GameWallet doInBackground(GameWallet... params) {
					GameWallet wal = null;
					try {
						// The four loads run in order. Any exception discards all of them, so a
						// partly loaded state is never shown.
						sessionStatus = Data.getGpwSessionStatus();
						wal = Data.getGameWalletDetails(params[0]);
						// The securities are attached to the freshly loaded wallet before
						// setGameWallet sees it.
						wal.securities = Data.getGameSecuritiesForGameWallet(wal);
						gamePendingTransactions = Data.getGameTransactionsForGameWallet(wal, GameTransactionStatus.PENDING);
					} catch (Exception e) {
						logException(e);
						wal = null;
					}
					return wal;
				}

				@Override
				protected void onPostExecute(GameWallet wal) {
					hideLoadingIndicator();
					if (wal == null) {
						// On failure the current wallet and lists stay as they were, and a refresh
						// button is offered.
						showMessage(-1, R.string.game_wallet_refresh_error, false);
						showRefreshButton();
					} else {
						// sessionStatus and gamePendingTransactions were filled in doInBackground
						// and are read here only when the wallet loaded.
						setGpwSessionStatus(sessionStatus);
						setGameWallet(wal);
						transactionsAdapter.setGameTransactions(gamePendingTransactions);
						transactionsAdapter.notifyDataSetChanged();
						transactionsList.scheduleLayoutAnimation();
					}
				}
			};
			// The current wallet is the request parameter; the loaded copy then replaces it
			// through setGameWallet.
			task.execute(gameWallet);
		}
	}

}
