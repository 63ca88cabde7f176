/*
 * Lists a game wallet's transactions in three tabs (done, pending and rejected) that share one
 * list view and switch between three adapters. Checking a tab in the radio group sets transStatus
 * and swaps the adapter, and it starts a load when that tab's list is still null.
 * refreshGameTransactions fetches all three lists in one background task and stores them through
 * setGameTransactions. On the pending tab, the actions menu toggles a delete mode by setting the
 * list's item-removed listener. A removal asks for confirmation and deletes in the background. On
 * success it emits GameTransactionOptionsChangedNotification, which this view's own listener
 * answers with a reload while the view is shown. Tapping a row opens that transaction's details.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.GameTransactionStatus;
import pl.evsavia.data.GameWallet;
import pl.evsavia.ui.view.EditableListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class GameWalletTransactionsHistoryView extends GpwStatusBaseView implements EditableListView.OnItemRemovedListener, AdapterView.OnItemClickListener {
    private final EditableListView transactionsListView;
    final RadioGroup gameTransactionType;

    /**
     * Tab now shown. getActionsMenu reads it, and it starts as DONE.
     */
    protected GameTransactionStatus transStatus = GameTransactionStatus.DONE;
    /**
     * A null list means that status is not loaded for the current wallet. Switching to a tab whose
     * list is null starts a load.
     */
    protected List<GameTransaction> doneTransactions;
    protected List<GameTransaction> pendingTransactions;
    protected List<GameTransaction> rejectedTransactions;

    private GameWallet wallet;

    /**
     * The three adapters live as long as the view. A tab switch only swaps which one the list
     * uses, so each adapter keeps its last list.
     */
    private final GameDoneTransactionsHistoryListAdapter doneAdapter = new GameDoneTransactionsHistoryListAdapter(this);
    private final GamePendingTransactionsHistoryListAdapter pendingAdapter = new GamePendingTransactionsHistoryListAdapter(this);
    private final GameRejectedTransactionsHistoryListAdapter rejectedAdapter = new GameRejectedTransactionsHistoryListAdapter(this);

    public GameWalletTransactionsHistoryView(AbstractBaseActivity _activity) {
        super(_activity);

        activity.getLayoutInflater().inflate(R.layout.game_transactions_history, this);

        transactionsListView = (EditableListView) findViewById(R.id.transactions_list);
        transactionsListView.setOnItemClickListener(this);
        transactionsListView.setEmptyView(findViewById(R.id.empty));

        gameTransactionType = (RadioGroup) findViewById(R.id.game_transaction_type);
        // Each branch clears the item-removed listener, so changing tabs ends delete mode. Each
        // also calls topViewChanged after transStatus is set, so getActionsMenu, if read from
        // there, sees the new tab.
        gameTransactionType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rejected_btn) {
                    transStatus = GameTransactionStatus.REJECTED;
                    transactionsListView.setAdapter(rejectedAdapter);
                    transactionsListView.setOnItemRemovedListener(null);
                    topViewChanged(GameWalletTransactionsHistoryView.this);

                    // One load fills all three lists, so after the first successful load, tab
                    // switches no longer fetch. For example, opening rejected after done shows the
                    // list already fetched.
                    if (rejectedTransactions == null) {
                        refreshContent();
                    }
                } else if (checkedId == R.id.executed_btn) {
                    transStatus = GameTransactionStatus.DONE;
                    transactionsListView.setAdapter(doneAdapter);
                    transactionsListView.setOnItemRemovedListener(null);
                    topViewChanged(GameWalletTransactionsHistoryView.this);

                    if (doneTransactions == null) {
                        refreshContent();
                    }
                } else if (checkedId == R.id.pending_btn) {
                    transStatus = GameTransactionStatus.PENDING;
                    transactionsListView.setAdapter(pendingAdapter);
                    transactionsListView.setOnItemRemovedListener(null);
                    topViewChanged(GameWalletTransactionsHistoryView.this);

                    if (pendingTransactions == null) {
                        refreshContent();
                    }
                }
            }
        });

        notificationCenter.registerListener(RatingsChangedNotification.class, new NotificationCenter.NotificationListener<RatingsChangedNotification>() {

            @Override
            public void notificationReceived(RatingsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(RatingsChangedNotification.class, this);
                    return;
                }

                refreshContent();
            }
        });

        // deleteGameTransaction emits this notification on success, so this listener is what
        // reloads the lists after a deletion.
        notificationCenter.registerListener(GameTransactionOptionsChangedNotification.class, new NotificationCenter.NotificationListener<GameTransactionOptionsChangedNotification>() {

            @Override
            public void notificationReceived(GameTransactionOptionsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(GameTransactionOptionsChangedNotification.class, this);
                    return;
                }

                refreshContent();
            }
        });
    }

    /**
     * Emptying the done adapter and nulling every list makes the check below treat the done tab as
     * unloaded and start a load for the new wallet. With a null wallet, no tab is checked again
     * and nothing loads.
     */
    public void setGameWallet(GameWallet _wallet) {
        wallet = _wallet;
        transStatus = GameTransactionStatus.DONE;
        setGameTransactions(null, transStatus);

        doneTransactions = null;
        pendingTransactions = null;
        rejectedTransactions = null;

        if (_wallet != null) {
            // Cleared first, since checking the tab already checked calls no listener.
            gameTransactionType.clearCheck();
            gameTransactionType.check(R.id.executed_btn);
        }
    }

    /**
     * Stores the list and hands it to the adapter for that status. The layout animation is
     * scheduled for any status.
     */
    public void setGameTransactions(List<GameTransaction> _transactions, GameTransactionStatus transactionStatus) {
        if (transactionStatus == GameTransactionStatus.DONE) {
            doneTransactions = _transactions;
            doneAdapter.setGameTransactions(_transactions);
            doneAdapter.notifyDataSetChanged();
        } else if (transactionStatus == GameTransactionStatus.REJECTED) {
            rejectedTransactions = _transactions;
            rejectedAdapter.setGameTransactions(_transactions);
            rejectedAdapter.notifyDataSetChanged();
        } else if (transactionStatus == GameTransactionStatus.PENDING) {
            pendingTransactions = _transactions;
            pendingAdapter.setGameTransactions(_transactions);
            pendingAdapter.notifyDataSetChanged();
        }
        transactionsListView.scheduleLayoutAnimation();
    }

    @Override
    public void onActionsMenuItemSelected(int id) {
        onOptionsMenuItemSelected(id);
    }

    @Override
    public Menu getActionsMenu() {
        // Only the pending tab gets an item. Id 1 enters delete mode when no removal listener is
        // set, and id 2 leaves it. Other tabs get an empty menu.
        Menu menu = new Menu(0, -1, R.string.game_transactions);

        if (transStatus == GameTransactionStatus.PENDING) {
            if (transactionsListView.getOnItemRemovedListener() == null) {
                menu.addMenuItem(new MenuItem(1, R.drawable.ic_ustawienia, R.string.game_transactions_options));
            } else {
                menu.addMenuItem(new MenuItem(2, R.drawable.ic_lista2, R.string.ready));
            }
        }

        return menu;
    }

    @Override
    public void onOptionsMenuItemSelected(int id) {
        // Delete mode means this view is the list's item-removed listener. Ids other than 1 and 2
        // are ignored.
        switch (id) {
        case 1:
            transactionsListView.setOnItemRemovedListener(this);
            break;
        case 2:
            transactionsListView.setOnItemRemovedListener(null);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's current adapter, so the row is resolved in
        // whichever tab is shown.
        GameTransaction trans = (GameTransaction) parent.getItemAtPosition(position);
        if (trans != null) {
            activity.showGameTransactionDetails(trans);
        }
    }

    @Override
    public void refreshContent() {
        refreshGameTransactions();
    }

    @Override
    public void itemRemoved(final int which) {
        // Taken now: a reload while the dialog is open may move another order to this position.
        final GameTransaction transaction = (GameTransaction) pendingAdapter.getItem(which);
        AlertDialog.Builder dialBuilder = new AlertDialog.Builder(activity);
        dialBuilder.setTitle(R.string.deleting);
        dialBuilder.setMessage(R.string.really_delete);
        dialBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteGameTransaction(transaction);
            }
        });
        // Cancel only closes the dialog; no request is made.
        dialBuilder.setNegativeButton(R.string.cancel, null);
        dialBuilder.setCancelable(true);
        AlertDialog dial = dialBuilder.create();
        dial.show();
    }

    private void refreshGameTransactions() {
        // All three statuses are fetched in one task and kept in the task's fields until
        // onPostExecute, which runs on the UI thread.
        AsyncTask<GameWallet, Void, Boolean> task = new AsyncTask<GameWallet, Void, Boolean>() {
            private List<GameTransaction> done;
            private List<GameTransaction> pending;
            private List<GameTransaction> rejected;
            // A late result for a wallet no longer shown is dropped.
            private final GameWallet loadedWallet = wallet;

            @Override
            protected Boolean doInBackground(GameWallet... params) {
                boolean res = true;
                try {
                    GameWallet wallet = params[0];
                    // A DataException from any of these calls makes the result false, and lists
                    // fetched before it are discarded along with the rest.
                    done = Data.getGameTransactionsForGameWallet(wallet, GameTransactionStatus.DONE);
                    pending = Data.getGameTransactionsForGameWallet(wallet, GameTransactionStatus.PENDING);
                    rejected = Data.getGameTransactionsForGameWallet(wallet, GameTransactionStatus.REJECTED);
                } catch (DataException e) {
                    logException(e);
                    res = false;
                }
                return res;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                hideLoadingIndicator();
                // A null list also counts as a failure, so the adapters get either all three lists
                // or none.
                if (!result || done == null || pending == null || rejected == null) {
                    showMessage(-1, R.string.game_transactions_refresh_error, false);
                    showRefreshButton();
                } else if (loadedWallet == wallet) {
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
        task.execute(wallet);
    }

    private void deleteGameTransaction(final GameTransaction transaction) {
        // Without a wallet or a loaded pending list, the confirmed deletion is not sent.
        if (wallet != null && pendingTransactions != null) {
            AsyncTask<GameTransaction, Void, GameTransaction> task = new AsyncTask<GameTransaction, Void, GameTransaction>() {

                @Override
                protected GameTransaction doInBackground(GameTransaction... params) {
                    GameTransaction transaction;
                    try {
                        transaction = params[0];

                        Data.deleteGameTransaction(transaction);
                    } catch (Exception e) {
                        logException(e);
                        transaction = null;
                    }
                    // Returns the transaction on success and null on any exception, which
                    // onPostExecute reports with an error message.
                    return transaction;
                }

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(true);
                }

                @Override
                protected void onPostExecute(GameTransaction trans) {
                    hideLoadingIndicator();
                    if (trans == null) {
                        showMessage(-1, R.string.save_changes_error, false);
                    } else {
                        // The lists are not edited here; this view's own listener for this
                        // notification reloads them.
                        notificationCenter.emitNotification(GameTransactionOptionsChangedNotification.class, new GameTransactionOptionsChangedNotification());
                    }
                }
            };
            task.execute(transaction);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.game_transactions);
    }

    @Override
    public String getActionBarSubtitle() {
        return wallet == null ? null : wallet.title;
    }
}
