/*
 * Shows the user's wallets with summary figures per wallet, plus the session status kept by the
 * GpwStatusBaseView base, an ad banner and an add-wallet action. refreshContent fetches the
 * session status and the wallet list in one background task and applies both only when the list
 * arrives. Tapping a row opens that wallet's details through the activity, and the add action
 * opens the options view with a new Wallet. Four notification listeners re-run the refresh while
 * the view is attached, which is how edits and deletions made in WalletOptionsView reach this
 * list.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.GpwSessionStatus;
import pl.evsavia.data.Wallet;
import pl.evsavia.ui.view.AdView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class WalletsListView extends GpwStatusBaseView implements AdapterView.OnItemClickListener {

    private final WalletsListAdapter adapter = new WalletsListAdapter(this);
    private final ListView walletsList;

    public WalletsListView(final AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.wallets_list, this);

        walletsList = (ListView) findViewById(R.id.wallets_list);

        walletsList.setOnItemClickListener(this);
        walletsList.setAdapter(adapter);
        walletsList.setEmptyView(findViewById(R.id.empty));

        // Area and type are set before refreshAd, so the first ad request carries both.
        final AdView walletsAd = (AdView) findViewById(R.id.ad);
        walletsAd.setArea("biznes");
        walletsAd.setType("ADLAJT_B");
        walletsAd.refreshAd();

        // As in the statistics view, each listener unregisters itself only when a notification
        // arrives after the view has left the hierarchy.
        notificationCenter.registerListener(RatingsChangedNotification.class, new NotificationCenter.NotificationListener<RatingsChangedNotification>() {

            @Override
            public void notificationReceived(final RatingsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(RatingsChangedNotification.class, this);
                } else {
                    refreshContent();
                }
            }
        });
        notificationCenter.registerListener(WalletOptionsChangedNotification.class, new NotificationCenter.NotificationListener<WalletOptionsChangedNotification>() {

            @Override
            public void notificationReceived(final WalletOptionsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(WalletOptionsChangedNotification.class, this);
                } else {
                    refreshContent();
                }
            }
        });
        notificationCenter.registerListener(WalletDeletedNotification.class, new NotificationCenter.NotificationListener<WalletDeletedNotification>() {

            @Override
            public void notificationReceived(final WalletDeletedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(WalletDeletedNotification.class, this);
                } else {
                    refreshContent();
                }
            }
        });
        notificationCenter.registerListener(TransactionOptionsChangedNotification.class, new NotificationCenter.NotificationListener<TransactionOptionsChangedNotification>() {

            @Override
            public void notificationReceived(final TransactionOptionsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(TransactionOptionsChangedNotification.class, this);
                } else {
                    refreshContent();
                }
            }
        });
    }

    /**
     * First hides the refresh button that a failed refresh shows, then replaces the adapter's list
     * and redraws it.
     */
    public void setWallets(final List<Wallet> wallets) {
        hideRefreshButton();
        adapter.setWallets(wallets);
        adapter.notifyDataSetChanged();
        walletsList.scheduleLayoutAnimation();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.wallets);
    }

    @Override
    public Menu getActionsMenu() {
        final Menu menu = new Menu(0, -1, R.string.wallets);
        menu.addMenuItem(new MenuItem(0, R.drawable.ic_dodaj, R.string.add_wallet));
        return menu;
    }

    /**
     * The item id is ignored: the menu holds a single item, so any selection adds a wallet, and
     * the options menu path below does the same.
     */
    @Override
    public void onActionsMenuItemSelected(final int itemId) {
        addWallet();
    }

    @Override
    public void onOptionsMenuItemSelected(final int itemId) {
        addWallet();
    }

    /**
     * WalletOptionsView creates this wallet on save when its id is zero or below, and edits it
     * otherwise.
     */
    private void addWallet() {
        activity.showWalletOptions(new Wallet());
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Wallet wallet = (Wallet) parent.getAdapter().getItem(position);
        if (wallet != null) {
            activity.showWalletDetails(wallet);
        }
    }

    @Override
    public void refreshContent() {
        refreshWallets();
    }

    private void refreshWallets() {
        final AsyncTask<Object, Object, List<Wallet>> task = new AsyncTask<Object, Object, List<Wallet>>() {

            // Set on the background thread in doInBackground and read on the UI thread in
            // onPostExecute, which AsyncTask runs after the background step finishes.
            GpwSessionStatus sessionStatus;

            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            @Override
            protected List<Wallet> doInBackground(final Object... params) {
                try {
                    // The status is fetched first. If that fetch throws, the wallets are never
                    // fetched and the whole refresh reports failure; if the wallet fetch throws
                    // instead, the status already fetched is discarded.
                    sessionStatus = Data.getGpwSessionStatus();
                    return Data.getUserWallets();
                } catch (final Exception e) {
                    logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final List<Wallet> wallets) {
                hideLoadingIndicator();
                if (wallets == null) {
                    showMessage(-1, R.string.wallet_refresh_error, false);
                    showRefreshButton();
                } else {
                    // On success the status goes to the base view before the list replaces the
                    // rows. On failure both the old status and the old list stay on screen.
                    setGpwSessionStatus(sessionStatus);
                    setWallets(wallets);
                }
            }
        };
        // The task takes no input; the single null only fills the varargs parameter.
        task.execute((Object) null);
    }
}
