/*
 * Screen for one wallet: its return, profit or loss and total value, and a reorderable list of its
 * securities. setWallet shows a wallet, and reloads it when its securities are not loaded yet.
 * refreshContent fetches the session status, wallet and securities on a background task and passes
 * them back to setWallet. Edit mode is the state where the list has a removal listener. The
 * settings menu item turns it on and "ready" turns it off, changing both the menu and what a tap
 * on the details header opens. Removing a security asks for confirmation and deletes it in the
 * background. It then emits a TransactionOptionsChangedNotification, which this view's own
 * listener turns into a reload.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.GpwSessionStatus;
import pl.evsavia.data.Security;
import pl.evsavia.data.Transaction;
import pl.evsavia.data.Wallet;
import pl.evsavia.ui.view.EditableListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.evsavia.ui.view.ValueTextView;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class WalletDetailsView extends GpwStatusBaseView implements AdapterView.OnItemClickListener, EditableListView.OnItemDroppedListener, EditableListView.OnItemRemovedListener {
    /**
     * Holds the same list object as wallet.securities, so itemDropped's reordering shows after
     * notifyDataSetChanged.
     */
    private final SecuritiesListAdapter adapter = new SecuritiesListAdapter(this);
    private final View detailsView;
    private final ValueTextView returnTxt;
    private final ValueTextView profitLossTxt;
    private final ValueTextView valueTxt;
    private final View settingsBtn;
    private final EditableListView securitiesListView;
    private Wallet wallet;

    public WalletDetailsView(final AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.wallet_details, this);

        detailsView = findViewById(R.id.wallet_details);
        // Outside edit mode a tap opens the wallet statistics; in edit mode it opens the wallet
        // options. Nothing happens before a wallet is set.
        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (wallet != null) {
                    if (securitiesListView.getOnItemRemovedListener() == null) {
                        activity.showWalletStatistics(wallet);
                    } else {
                        activity.showWalletOptions(wallet);
                    }
                }
            }
        });
        returnTxt = (ValueTextView) findViewById(R.id.return_txt);
        profitLossTxt = (ValueTextView) findViewById(R.id.profit_loss_txt);
        valueTxt = (ValueTextView) findViewById(R.id.value_txt);
        settingsBtn = findViewById(R.id.settings_btn);
        // The settings button is visible only while in edit mode.
        settingsBtn.setVisibility(View.GONE);

        securitiesListView = (EditableListView) findViewById(R.id.securities_list);
        securitiesListView.setOnItemClickListener(this);
        securitiesListView.setAdapter(adapter);
        securitiesListView.setEmptyView(findViewById(R.id.empty));

        // Each listener removes itself lazily: the first notification after this view leaves the
        // view hierarchy unregisters it instead of acting.
        notificationCenter.registerListener(RatingsChangedNotification.class,
                new NotificationCenter.NotificationListener<RatingsChangedNotification>() {
                    @Override
                    public void notificationReceived(final RatingsChangedNotification event) {
                        if (!isInViewHierarchy()) {
                            notificationCenter.unregisterListener(RatingsChangedNotification.class, this);
                            return;
                        }
                        refreshContent();
                    }
                });

        notificationCenter.registerListener(WalletOptionsChangedNotification.class,
                new NotificationCenter.NotificationListener<WalletOptionsChangedNotification>() {
                    @Override
                    public void notificationReceived(final WalletOptionsChangedNotification event) {
                        if (!isInViewHierarchy()) {
                            notificationCenter.unregisterListener(WalletOptionsChangedNotification.class, this);
                            return;
                        }
                        refreshContent();
                    }
                });

        notificationCenter.registerListener(WalletDeletedNotification.class,
                new NotificationCenter.NotificationListener<WalletDeletedNotification>() {
                    @Override
                    public void notificationReceived(final WalletDeletedNotification event) {
                        if (!isInViewHierarchy()) {
                            notificationCenter.unregisterListener(WalletDeletedNotification.class, this);
                            return;
                        }
                        // A deleted wallet closes this screen instead of reloading it.
                        activity.hideWalletDetails();
                    }
                });

        // Also fired by deleteSecurity, so a successful deletion reloads this wallet.
        notificationCenter.registerListener(TransactionOptionsChangedNotification.class,
                new NotificationCenter.NotificationListener<TransactionOptionsChangedNotification>() {
                    @Override
                    public void notificationReceived(final TransactionOptionsChangedNotification event) {
                        if (!isInViewHierarchy()) {
                            notificationCenter.unregisterListener(
                                    TransactionOptionsChangedNotification.class, this);
                            return;
                        }
                        refreshContent();
                    }
                });
    }

    /**
     * Null clears the summary to NaN and empties the list.
     */
    public void setWallet(final Wallet wallet) {
        this.wallet = wallet;
        hideRefreshButton();

        returnTxt.setValue(wallet == null ? Float.NaN : wallet.returnOfInvestment);
        profitLossTxt.setValue(wallet == null ? Float.NaN : wallet.lossOrProfitValue);
        valueTxt.setValue(wallet == null ? Float.NaN : wallet.totalValue);

        // notifyDataSetChanged redraws the list with the new securities.
        adapter.setSecurities(wallet == null ? null : wallet.securities);
        adapter.notifyDataSetChanged();
        securitiesListView.scheduleLayoutAnimation();

        // Only a wallet with no loaded securities triggers a fetch. The fetched wallet comes back
        // here with its securities set.
        if (wallet != null && wallet.securities == null) {
            refreshContent();
        }

        // Called after all fields are set, so anything it reads from this view, such as the
        // subtitle, already shows the new wallet.
        topViewChanged(this);
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.wallet_details);
    }

    @Override
    public String getActionBarSubtitle() {
        return wallet == null ? null : wallet.title;
    }

    @Override
    public Menu getActionsMenu() {
        final Menu menu = new Menu(0, -1, R.string.wallet_details);
        // Item ids 0, 1 and 2 must match the cases in onOptionsMenuItemSelected.
        if (securitiesListView.getOnItemRemovedListener() == null) {
            menu.addMenuItem(new MenuItem(0, R.drawable.ic_dodaj, R.string.new_purchase));
            menu.addMenuItem(new MenuItem(1, R.drawable.ic_ustawienia, R.string.wallet_settings));
        } else {
            menu.addMenuItem(new MenuItem(2, -1, R.string.ready));
        }
        return menu;
    }

    /**
     * Both menus share one handler.
     */
    @Override
    public void onActionsMenuItemSelected(final int itemId) {
        onOptionsMenuItemSelected(itemId);
    }

    @Override
    public void onOptionsMenuItemSelected(final int itemId) {
        switch (itemId) {
            case 0:
                // A new purchase starts as an empty transaction whose new security points back to
                // this wallet.
                final Transaction transaction = new Transaction();
                transaction.security = new Security();
                transaction.security.wallet = wallet;

                activity.showBuyTransactionOptions(transaction);
                break;
            case 1:
                // Setting the removal listener is what turns on edit mode. getActionsMenu and the
                // details click handler both test for it.
                securitiesListView.setOnItemRemovedListener(this);
                settingsBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                securitiesListView.setOnItemRemovedListener(null);
                settingsBtn.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        final Security security = (Security) parent.getAdapter().getItem(position);
        // A null item, e.g. past the end of the data, is ignored.
        if (security != null) {
            activity.showSecurityDetails(security);
        }
    }

    @Override
    public void itemRemoved(final int which) {
        // Taken now: a reload while the dialog is open may move another security to this position.
        final Security security = (Security) adapter.getItem(which);
        // Only the positive button deletes; Cancel, or dismissing the cancelable dialog, leaves
        // the list unchanged.
        final AlertDialog.Builder dialBuilder = new AlertDialog.Builder(activity);
        dialBuilder.setTitle(R.string.deleting);
        dialBuilder.setMessage(R.string.really_delete);
        dialBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                deleteSecurity(security);
            }
        });
        dialBuilder.setNegativeButton(R.string.cancel, null);
        dialBuilder.setCancelable(true);
        dialBuilder.create().show();
    }

    @Override
    public void itemDropped(final int from, final int to) {
        // Moves one element, e.g. [A, B, C] from 0 to 2: removing A leaves [B, C], and adding at 2
        // gives [B, C, A].
        final Security security = wallet.securities.get(from);
        wallet.securities.remove(security);
        wallet.securities.add(to, security);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshContent() {
        refreshWalletDetails();
    }

    /**
     * Does nothing when no wallet is set. The current wallet is passed in, and a freshly fetched
     * one replaces it.
     */
    private void refreshWalletDetails() {
        if (wallet != null) {
            final AsyncTask<Wallet, Object, Wallet> task =
                    new AsyncTask<Wallet, Object, Wallet>() {

                        // Filled on the background thread and read in onPostExecute, which runs
                        // after doInBackground returns.
                        private GpwSessionStatus sessionStatus;

                        @Override
                        protected void onPreExecute() {
                            showLoadingIndicator(false);
                        }

                        @Override
                        protected Wallet doInBackground(final Wallet... params) {
                            Wallet wallet = null;
                            try {
                                // All three fetches must succeed. Any exception discards the
                                // partial result, including a wallet fetched before the failure.
                                sessionStatus = Data.getGpwSessionStatus();
                                wallet = Data.getWalletDetails(params[0]);
                                wallet.securities = Data.getSecuritiesForWallet(wallet);
                            } catch (final Exception e) {
                                logException(e);
                                // A failure shows an error and the refresh button, and the current
                                // wallet stays on screen.
                                wallet = null;
                            }
                            return wallet;
                        }

                        @Override
                        protected void onPostExecute(final Wallet wallet) {
                            hideLoadingIndicator();
                            if (wallet == null) {
                                showMessage(-1, R.string.securities_refresh_error, false);
                                showRefreshButton();
                            } else {
                                // The session status is applied before setWallet, which ends by
                                // calling topViewChanged.
                                setGpwSessionStatus(sessionStatus);
                                setWallet(wallet);
                            }
                        }
                    };
            task.execute(wallet);
        }
    }

    /**
     * Deletes the security chosen when the dialog opened.
     */
    private void deleteSecurity(final Security security) {
        // Only runs once the wallet's securities are loaded.
        if (wallet != null && wallet.securities != null) {
            final AsyncTask<Security, Void, Security> task =
                    new AsyncTask<Security, Void, Security>() {

                        @Override
                        protected Security doInBackground(final Security... params) {
                            Security deletedSecurity = null;
                            try {
                                // The security is returned on success, so onPostExecute can tell
                                // success (non-null) from failure (null).
                                deletedSecurity = params[0];
                                Data.deleteSecurity(deletedSecurity);
                            } catch (final Exception e) {
                                logException(e);
                                deletedSecurity = null;
                            }
                            return deletedSecurity;
                        }

                        @Override
                        protected void onPreExecute() {
                            showLoadingIndicator(true);
                        }

                        @Override
                        protected void onPostExecute(final Security security) {
                            hideLoadingIndicator();
                            if (security == null) {
                                showMessage(-1, R.string.save_changes_error, false);
                            } else {
                                // The list is not updated directly. It is reloaded from the data
                                // layer by this view's TransactionOptionsChangedNotification
                                // listener.
                                notificationCenter.emitNotification(
                                        TransactionOptionsChangedNotification.class, new TransactionOptionsChangedNotification());
                            }
                        }
                    };
            task.execute(security);
        }
    }

}
