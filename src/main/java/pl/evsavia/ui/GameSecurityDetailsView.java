/*
 * Shows one game security's holding figures and its transactions, which are split into executed,
 * pending and rejected lists and chosen with a radio group. setGameSecurity fills in the figures,
 * clears the three cached lists and checks the executed button. The radio listener then swaps the
 * adapter and calls refreshContent if that list is still null. refreshGameSecurity loads the
 * session status, the three transaction lists and a fresh copy of the security on a background
 * task, then feeds them back through setGameSecurity and setGameTransactions. Pending transactions
 * can be deleted in a delete mode that is toggled from the actions menu, and each deletion emits a
 * notification that makes this view refresh.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.data.GameSecurity;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.GameTransactionStatus;
import pl.evsavia.data.GpwSessionStatus;
import pl.evsavia.ui.view.EditableListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.evsavia.ui.view.ValueTextView;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class GameSecurityDetailsView extends GpwStatusBaseView implements
		EditableListView.OnItemRemovedListener, AdapterView.OnItemClickListener {

	private final TextView valueCountTxt;
	private final ValueTextView avgPriceTxt;
	private final TextView shortNameTxt;
	private final ValueTextView changeTxt;
	private final ValueTextView changePercTxt;
	private final ValueTextView valueTxt;
	private final EditableListView transactionsListView;

	/**
	 * Selects which of the three lists is shown; its listener below is the only place that swaps
	 * adapters.
	 */
	final RadioGroup gameTransactionType;
	/**
	 * Status of the list on screen; getActionsMenu reads it to decide which menu items to offer.
	 */
	protected GameTransactionStatus transStatus = GameTransactionStatus.DONE;

	/**
	 * Null means not loaded yet, and selecting the matching radio button then triggers a refresh;
	 * a refresh fills all three at once.
	 */
	protected List<GameTransaction> pendingTransactions;
	protected List<GameTransaction> rejectedTransactions;
	protected List<GameTransaction> executedTransactions;

	private GameSecurity security;

	/**
	 * Each status has its own adapter, so switching tabs only swaps adapters and does not rebuild
	 * items.
	 */
	private final GameDoneTransactionsListAdapter executedAdapter = new GameDoneTransactionsListAdapter(
			this);
	private final GamePendingTransactionsListAdapter pendingAdapter = new GamePendingTransactionsListAdapter(
			this);
	private final GameRejectedTransactionsListAdapter rejectedAdapter = new GameRejectedTransactionsListAdapter(
			this);

	public GameSecurityDetailsView(AbstractBaseActivity activity) {
		super(activity);

		// The layout is inflated into this view itself, so every findViewById below searches that
		// layout.
		activity.getLayoutInflater().inflate(R.layout.game_security_details,
				this);

		valueCountTxt = (TextView) findViewById(R.id.value_count_txt);
		avgPriceTxt = (ValueTextView) findViewById(R.id.avg_price_txt);
		shortNameTxt = (TextView) findViewById(R.id.short_name_txt);
		changeTxt = (ValueTextView) findViewById(R.id.change_txt);
		changePercTxt = (ValueTextView) findViewById(R.id.change_perc_txt);
		valueTxt = (ValueTextView) findViewById(R.id.value_txt);
		transactionsListView = (EditableListView) findViewById(R.id.transactions_list);
		transactionsListView.setOnItemClickListener(this);
		// The empty view is shown instead of the list while the current adapter has no items.
		transactionsListView.setEmptyView(findViewById(R.id.empty));

		gameTransactionType = (RadioGroup) findViewById(R.id.game_transaction_type);
		gameTransactionType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch sets the status, shows that status's adapter and turns
						// delete mode off, because delete mode is only offered on the pending tab.
						if (checkedId == R.id.rejected_btn) {
							transStatus = GameTransactionStatus.REJECTED;
							transactionsListView.setAdapter(rejectedAdapter);
							transactionsListView.setOnItemRemovedListener(null);
							// Called after transStatus and the adapter have changed, so anything
							// rebuilt from getActionsMenu sees the new tab.
							topViewChanged(GameSecurityDetailsView.this);
							// initial load
							if (rejectedTransactions == null)
								refreshContent();
						} else if (checkedId == R.id.executed_btn) {
							transStatus = GameTransactionStatus.DONE;
							transactionsListView.setAdapter(executedAdapter);
							transactionsListView.setOnItemRemovedListener(null);
							topViewChanged(GameSecurityDetailsView.this);
							// initial load
							if (executedTransactions == null)
								refreshContent();
						} else if (checkedId == R.id.pending_btn) {
							transStatus = GameTransactionStatus.PENDING;
							transactionsListView.setAdapter(pendingAdapter);
							transactionsListView.setOnItemRemovedListener(null);
							topViewChanged(GameSecurityDetailsView.this);
							// initial load
							if (pendingTransactions == null)
								refreshContent();
						}
					}
				});

		// Each listener removes itself the first time it fires after the view has left the
		// hierarchy, so a detached view stops reloading data; each constructed view registers one
		// such pair.
		notificationCenter.registerListener(RatingsChangedNotification.class,
				new NotificationCenter.NotificationListener<RatingsChangedNotification>() {
					@Override
					public void notificationReceived(
							RatingsChangedNotification notification) {
						if (!isInViewHierarchy()) {
							notificationCenter
									.unregisterListener(
											RatingsChangedNotification.class,
											this);
						} else {
							refreshContent();
						}
					}
				});

		// Also fired by deleteGameTransaction after a successful delete, so a deleted pending
		// transaction disappears through a full refresh.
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
								} else {
									refreshContent();
								}
							}
						});

	}

	/**
	 * A null security blanks the texts and shows NaN values; no radio button is checked then, so
	 * nothing loads.
	 */
	public void setGameSecurity(final GameSecurity security) {

		this.security = security;

		shortNameTxt.setText((security == null || security.rating == null) ? null
				: security.rating.shortName);
		changePercTxt.setValue(security == null ? Float.NaN
				: security.allSecuritiesChangePercent);
		changeTxt.setValue(security == null ? Float.NaN
				: security.allSecuritiesChangeValue);
		avgPriceTxt.setValue(security == null ? Float.NaN
				: security.allSecuritiesAverageBuyPrice);
		valueCountTxt.setText(security == null ? null : String
				.valueOf(security.allSecuritiesCount));
		valueTxt.setValue(security == null ? Float.NaN
				: security.allSecuritiesValue);

		// The executed adapter is cleared before the three caches are nulled. Each tab then counts
		// as not loaded and reloads when it is next selected.
		transStatus = GameTransactionStatus.DONE;
		this.setGameTransactions(null, transStatus);
		this.executedTransactions = null;
		this.pendingTransactions = null;
		this.rejectedTransactions = null;
		// RadioGroup calls its listener only when the checked id changes, so this starts a load
		// only if another tab, or none, was checked.
		if(security != null) gameTransactionType.check(R.id.executed_btn);
	}

	/**
	 * Stores the list as the cache for the given status and pushes it to that status's adapter;
	 * any other status only restarts the layout animation.
	 */
	public void setGameTransactions(
			final List<GameTransaction> transactions,
			GameTransactionStatus status) {

		if (status == GameTransactionStatus.DONE) {
			executedTransactions = transactions;
			executedAdapter.setGameTransactions(transactions);
			executedAdapter.notifyDataSetChanged();
		} else if (status == GameTransactionStatus.REJECTED) {
			rejectedTransactions = transactions;
			rejectedAdapter.setGameTransactions(transactions);
			rejectedAdapter.notifyDataSetChanged();
		} else if (status == GameTransactionStatus.PENDING) {
			pendingTransactions = transactions;
			pendingAdapter.setGameTransactions(transactions);
			pendingAdapter.notifyDataSetChanged();
		}

		transactionsListView.scheduleLayoutAnimation();
	}

	@Override
	public void onActionsMenuItemSelected(int itemId) {
		onOptionsMenuItemSelected(itemId);
	}

	/**
	 * Delete mode is on exactly when the list has an item-removed listener. Outside the pending
	 * tab, or on it with delete mode off, item 0 is offered; with delete mode off the pending tab
	 * also gets item 1, which enters delete mode. With delete mode on, only item 2 is offered, and
	 * it leaves delete mode.
	 */
	@Override
	public Menu getActionsMenu() {
		final Menu result = new Menu(0, -1, R.string.game_transactions);

		if (transStatus != GameTransactionStatus.PENDING)
			result.addMenuItem(new MenuItem(0, R.drawable.ic_minus, R.string.new_sale));
		// pending transactions can be deleted
		else {
			// delete mode off
			if (transactionsListView.getOnItemRemovedListener() == null) {
				result.addMenuItem(new MenuItem(0, R.drawable.ic_minus, R.string.new_sale));
				result.addMenuItem(new MenuItem(1, R.drawable.ic_ustawienia,
						R.string.game_transactions_options));
			}
			// delete mode on
			else {
				result.addMenuItem(new MenuItem(2, R.drawable.ic_lista2,
						R.string.ready));
			}
		}

		return result;
	}

	@Override
	public void onOptionsMenuItemSelected(int itemId) {

		switch (itemId) {
		case 0:
			// The new transaction carries only this security; the sale options screen fills in the
			// rest.
			GameTransaction newGameTrans = new GameTransaction();
			newGameTrans.security = security;
			activity.showGameSaleTransactionOptions(newGameTrans);
			break;
		case 1:
			// Registering this view makes list removals call itemRemoved.
			transactionsListView.setOnItemRemovedListener(this);
			break;
		case 2:
			transactionsListView.setOnItemRemovedListener(null);
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		GameTransaction trans = (GameTransaction) parent
				.getItemAtPosition(position);
		// A null item, for example a position outside the adapter's data, is ignored.
		if (trans != null)
			activity.showGameTransactionDetails(trans);
	}

	@Override
	public void refreshContent() {
		refreshGameSecurity();
	}

	/**
	 * Asks for confirmation first; cancelling leaves the list unchanged, and confirming passes the
	 * position on to deleteGameTransaction.
	 */
	@Override
	public void itemRemoved(final int which) {
		AlertDialog.Builder dialBuilder = new AlertDialog.Builder(activity);

		dialBuilder.setTitle(R.string.deleting);
		dialBuilder.setMessage(R.string.really_delete);
		dialBuilder.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteGameTransaction(which);
					}
				});
		dialBuilder.setNegativeButton(R.string.cancel, null);
		dialBuilder.setCancelable(true);
		dialBuilder.create().show();
	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.game_transactions);
	}

	@Override
	public String getActionBarSubtitle() {
		return (security != null && security.rating != null) ? security.rating.name
				: null;
	}

	/**
	 * Does nothing unless the security, its wallet and its rating are all set, because the loading
	 * code uses both wallet and rating.
	 */
	private void refreshGameSecurity() {

		if (security != null && security.wallet != null
				&& security.rating != null) {

			final AsyncTask<GameSecurity, Void, GameSecurity> task = new AsyncTask<GameSecurity, Void, GameSecurity>() {
				// These fields carry results from doInBackground to onPostExecute, which runs
				// after it on the UI thread.
				private GpwSessionStatus sessionStatus;
				private List<GameTransaction> done;
				private List<GameTransaction> pending;
				private List<GameTransaction> rejected;

				@Override
				protected GameSecurity doInBackground(GameSecurity... params) {
					try {
						sessionStatus = Data.getGpwSessionStatus();
						final GameSecurity sec = params[0];
						done = Data.getGameTransactionsForGameSecurity(
								sec, GameTransactionStatus.DONE);
						pending = Data.getGameTransactionsForGameSecurity(
								sec, GameTransactionStatus.PENDING);
						rejected = Data.getGameTransactionsForGameSecurity(
								sec, GameTransactionStatus.REJECTED);

						// prefer the fresh wallet entry for the same rating
						for (final GameSecurity security : Data
								.getGameSecuritiesForGameWallet(sec.wallet)) {
							if (security.rating.id == sec.rating.id)
								return security;
						}

						return sec;

					} catch (final DataException e) {
						// Returning null here makes onPostExecute show the error and the refresh
						// button instead of partial data.
						logException(e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(GameSecurity sec) {
					hideLoadingIndicator();
					// Any missing piece counts as a failure, so the screen never mixes fresh and
					// stale lists.
					if (sec == null || done == null || pending == null
							|| rejected == null) {
						showMessage(-1, R.string.game_transactions_refresh_error,
								false);
						showRefreshButton();
					} else {
						// setGameSecurity runs first because it nulls all caches; the three lists
						// are stored after it so they stay.
						setGameSecurity(sec);
						setGpwSessionStatus(sessionStatus);
						setGameTransactions(done, GameTransactionStatus.DONE);
						setGameTransactions(pending, GameTransactionStatus.PENDING);
						setGameTransactions(rejected, GameTransactionStatus.REJECTED);
					}
				}

				@Override
				protected void onPreExecute() {
					showLoadingIndicator(false);
				}
			};
			task.execute(security);

		}
	}

	private void deleteGameTransaction(int which) {

		// Requires a security and at least one loaded list before it deletes.
		if (security != null
				&& (executedTransactions != null
						|| pendingTransactions != null || rejectedTransactions != null)) {

			// Positions are looked up in the pending adapter, because delete mode can only be
			// entered from the pending tab's menu.
			GameTransaction transaction = (GameTransaction) pendingAdapter
					.getItem(which);

			final AsyncTask<GameTransaction, Void, GameTransaction> task = new AsyncTask<GameTransaction, Void, GameTransaction>() {
				@Override
				protected GameTransaction doInBackground(
						GameTransaction... params) {
					GameTransaction transaction = null;
					try {
						transaction = params[0];
						Data.deleteGameTransaction(transaction);
					} catch (Exception e) {
						logException(e);
						transaction = null;
					}
					return transaction;
				}

				@Override
				protected void onPreExecute() {
					showLoadingIndicator(true);
				}

				@Override
				protected void onPostExecute(
						GameTransaction trans) {
					hideLoadingIndicator();

					if (trans == null) {
						showMessage(-1, R.string.save_changes_error, false);
					} else {
						notificationCenter
								.emitNotification(
										GameTransactionOptionsChangedNotification.class,
										new GameTransactionOptionsChangedNotification());
					}
				}
			};
			task.execute(transaction);

		}

	}

}
