/*
 * Shows one security's totals and its list of transactions, reloads them in the background, and
 * lets the user delete transactions in an edit mode. setSecurity fills the header fields and the
 * adapter, and when transactions are not loaded yet it starts refreshTransactions. That task
 * reloads the security from its wallet, fetches its transactions and hands both back through
 * setSecurity. Deletion goes from the list's removal callback through a confirmation dialog to
 * deleteTransaction, whose success emits a TransactionOptionsChangedNotification. The listeners
 * registered here for it and for RatingsChangedNotification reload the content.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.GpwSessionStatus;
import pl.evsavia.data.Security;
import pl.evsavia.data.Transaction;
import pl.evsavia.ui.view.EditableListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.evsavia.ui.view.ValueTextView;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class SecurityDetailsView extends AbstractBaseView implements EditableListView.OnItemRemovedListener,
        AdapterView.OnItemClickListener {

    private final TransactionsListAdapter adapter;

    private final TextView shortNameTxt;

    private final ValueTextView changeTxt;

    private final ValueTextView changePercTxt;

    private final TextView valueCountTxt;

    private final ValueTextView avgPriceTxt;

    private final ValueTextView valueTxt;

    private final EditableListView transactionsListView;

    private Security security;

    public SecurityDetailsView(final AbstractBaseActivity activity) {
        super(activity);

        adapter = new TransactionsListAdapter(this);

        activity.getLayoutInflater().inflate(R.layout.security_details, this);

        shortNameTxt = (TextView) findViewById(R.id.short_name_txt);
        changeTxt = (ValueTextView) findViewById(R.id.change_txt);
        changePercTxt = (ValueTextView) findViewById(R.id.change_perc_txt);
        valueCountTxt = (TextView) findViewById(R.id.value_count_txt);
        avgPriceTxt = (ValueTextView) findViewById(R.id.avg_price_txt);
        valueTxt = (ValueTextView) findViewById(R.id.value_txt);

        transactionsListView = (EditableListView) findViewById(R.id.transactions_list);
        transactionsListView.setAdapter(adapter);
        transactionsListView.setOnItemClickListener(this);
        // The list shows this empty view while the adapter reports no rows.
        transactionsListView.setEmptyView(findViewById(R.id.empty));

        notificationCenter.registerListener(RatingsChangedNotification.class,
                new NotificationCenter.NotificationListener<RatingsChangedNotification>() {

                    @Override
                    public void notificationReceived(RatingsChangedNotification notification) {
                        // The listener removes itself the first time a notification arrives after
                        // the view has left the hierarchy, so a detached view does no reload and
                        // stops listening.
                        if (!isInViewHierarchy()) {
                            notificationCenter.unregisterListener(RatingsChangedNotification.class, this);
                        } else {
                            refreshContent();
                        }
                    }

                });

        notificationCenter.registerListener(TransactionOptionsChangedNotification.class,
                new NotificationCenter.NotificationListener<TransactionOptionsChangedNotification>() {

                    @Override
                    public void notificationReceived(TransactionOptionsChangedNotification notification) {
                        // Same self-removal as the ratings listener; transaction changes,
                        // including this view's own deletions, lead to a reload.
                        if (!isInViewHierarchy()) {
                            notificationCenter.unregisterListener(TransactionOptionsChangedNotification.class, this);
                        } else {
                            refreshContent();
                        }
                    }

                });
    }

    /**
     * Accepts null: the header then shows no name, NaN values and a count of "0", and the list
     * gets no transactions. Each call hides the refresh button, so a successful reload clears the
     * button that a failed one showed.
     */
    public void setSecurity(Security security) {
        this.security = security;
        hideRefreshButton();
        shortNameTxt.setText(security == null || security.rating == null ? null : security.rating.shortName);
        changeTxt.setValue(security == null ? Float.NaN : security.allSecuritiesChangeValue);
        changePercTxt.setValue(security == null ? Float.NaN : security.allSecuritiesChangePercent);
        valueCountTxt.setText(security == null ? "0" : String.valueOf(security.allSecuritiesCount));
        avgPriceTxt.setValue(security == null ? Float.NaN : security.allSecuritiesAverageBuyPrice);
        valueTxt.setValue(security == null ? Float.NaN : security.allSecuritiesValue);
        adapter.setTransactions(security == null ? null : security.transactions);
        adapter.notifyDataSetChanged();
        transactionsListView.scheduleLayoutAnimation();
        // A security without loaded transactions triggers a reload, and that reload calls back
        // into this method with the transactions filled in.
        if (security != null && security.transactions == null) {
            refreshContent();
        }
    }

    /**
     * The menu reflects the edit state, read from whether a removal listener is set: outside edit
     * mode it offers item 1, transactions options, and in edit mode item 2, ready.
     */
    @Override
    public Menu getActionsMenu() {
        Menu menu = new Menu(0, -1, R.string.wallet_details);

        if (transactionsListView.getOnItemRemovedListener() == null) {
            menu.addMenuItem(new MenuItem(1, R.drawable.ic_ustawienia, R.string.transactions_options));
        } else {
            menu.addMenuItem(new MenuItem(2, R.drawable.ic_lista2, R.string.ready));
        }

        return menu;
    }

    @Override
    public void onActionsMenuItemSelected(int itemId) {
        onOptionsMenuItemSelected(itemId);
    }

    @Override
    public void onOptionsMenuItemSelected(int itemId) {
        // Item 1 turns on edit mode by installing this view as the removal listener, and item 2
        // turns it off; other ids are ignored.
        switch (itemId) {
            case 1:
                transactionsListView.setOnItemRemovedListener(this);
                break;
            case 2:
                transactionsListView.setOnItemRemovedListener(null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the parent's adapter; a null item opens nothing.
        Transaction transaction = (Transaction) parent.getAdapter().getItem(position);
        if (transaction != null) {
            activity.showBuyTransactionOptions(transaction);
        }
    }

    @Override
    public void itemRemoved(final int which) {
        // Taken now: a reload while the dialog is open may move another transaction to this position.
        final Transaction transaction = (Transaction) adapter.getItem(which);
        AlertDialog.Builder dialBuilder = new AlertDialog.Builder(activity);
        dialBuilder.setTitle(R.string.deleting);
        dialBuilder.setMessage(R.string.really_delete);
        dialBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteTransaction(transaction);
            }

        });
        // Cancel and a back press only close the dialog, and the transaction stays.
        dialBuilder.setNegativeButton(R.string.cancel, null);
        dialBuilder.setCancelable(true);
        dialBuilder.create().show();
    }

    @Override
    public void refreshContent() {
        refreshTransactions();
    }

    /**
     * Does nothing while no security is shown. The task takes the current security both as its
     * parameter and as the starting value of reloaded.
     */
    private void refreshTransactions() {
        if (security != null) {
            AsyncTask<Security, Object, List<Transaction>> task = new AsyncTask<Security, Object, List<Transaction>>() {

                private GpwSessionStatus sessionStatus;

                // The security found by the reload, handed to the view on the main thread.
                private Security reloaded = security;

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(false);
                }

                @Override
                protected List<Transaction> doInBackground(Security... params) {
                    try {
                        // Session status, wallet reload and transactions come from three calls in
                        // this order, and a DataException from any of them makes the whole result
                        // null.
                        sessionStatus = Data.getGpwSessionStatus();

                        Security securityParam = params[0];

                        // reload details for this security from its wallet
                        List<Security> securities = Data.getSecuritiesForWallet(securityParam.wallet);
                        // Matches by rating id; if no security in the wallet matches, reloaded
                        // keeps the security the task started with. Example: a shown rating id 7
                        // and a wallet holding ids 3 and 7 picks the fresh id 7 entry.
                        for (Security security : securities) {
                            if (security.rating.id == securityParam.rating.id) {
                                reloaded = security;
                                break;
                            }
                        }

                        // The transactions are fetched for the security passed in, not for the
                        // reloaded one.
                        return Data.getTransactionsForSecurity(securityParam);
                    } catch (DataException e) {
                        logException(e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<Transaction> transactions) {
                    hideLoadingIndicator();
                    if (transactions == null) {
                        showMessage(-1, R.string.transactions_refresh_error, false);
                        // On failure the previous content stays and a refresh button is offered.
                        showRefreshButton();
                    } else if (security.rating.id == reloaded.rating.id) {
                        setGpwSessionStatus(sessionStatus);
                        // The transactions are attached to the security picked during the reload,
                        // unless another security was shown meanwhile. Because they are non-null,
                        // the setSecurity redraw starts no further refresh.
                        reloaded.transactions = transactions;
                        setSecurity(reloaded);
                    }
                }

            };
            task.execute(security);
        }
    }

    /**
     * Runs only while a security with loaded transactions is shown; otherwise confirming the
     * deletion has no effect.
     */
    private void deleteTransaction(final Transaction transaction) {
        if (security != null && security.transactions != null) {
            AsyncTask<Transaction, Void, Transaction> task = new AsyncTask<Transaction, Void, Transaction>() {

                @Override
                protected Transaction doInBackground(Transaction... params) {
                    Transaction trans = null;
                    try {
                        trans = params[0];
                        Data.deleteTransaction(trans);
                    } catch (Exception e) {
                        logException(e);
                        trans = null;
                    }
                    return trans;
                }

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(true);
                }

                @Override
                protected void onPostExecute(Transaction trans) {
                    hideLoadingIndicator();
                    if (trans == null) {
                        showMessage(-1, R.string.save_changes_error, false);
                    } else {
                        // If the shown security had exactly one transaction, the one just deleted,
                        // the details screen is closed.
                        if (security != null && security.transactions != null && security.transactions.size() == 1) {
                            activity.hideSecurityDetails();
                        }
                        // This view's own listener receives the notification too, and reloads the
                        // transactions while the view is still in the hierarchy.
                        notificationCenter.emitNotification(TransactionOptionsChangedNotification.class,
                                new TransactionOptionsChangedNotification());
                    }
                }

            };
            task.execute(transaction);
        }
    }

    /**
     * During a session the text is the gpw_session string, a comma and the date; otherwise it is
     * just the date. A JSONException from formatting the date is logged and leaves the text
     * unchanged.
     */
    private void setGpwSessionStatus(GpwSessionStatus sessionStatus) {
        TextView sessionStatusTxt = (TextView) findViewById(R.id.gpw_session);
        try {
            if (sessionStatus.gpwSession) {
                String gpwSession = getResources().getString(R.string.gpw_session);
                sessionStatusTxt.setText(gpwSession + ", " + DateFormat.getDate(sessionStatus.date));
            } else {
                sessionStatusTxt.setText(DateFormat.getDate(sessionStatus.date));
            }
        } catch (JSONException e) {
            Log.e("evsavia.pl", "getDate", e);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.transactions);
    }

    @Override
    public String getActionBarSubtitle() {
        // The subtitle is the full rating name, or null when no security or rating is set.
        return security == null || security.rating == null ? null : security.rating.name;
    }

}
