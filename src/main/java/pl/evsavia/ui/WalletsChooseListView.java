/*
 * Lets the user pick one of their wallets and reports the choice through a WalletsChooseListener.
 * refreshContent loads the list from Data in the background and passes it through setWallets into
 * the adapter. A tap on a row looks up the wallet at that position and hands it to the listener,
 * and taps are ignored while no listener is set. The layout's empty view shows while the adapter
 * has no rows.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Wallet;

public class WalletsChooseListView extends AbstractBaseView implements AdapterView.OnItemClickListener {

    private final WalletsChooseListAdapter adapter = new WalletsChooseListAdapter(this);
    private final ListView walletsList;
    private WalletsChooseListener listener;

    public WalletsChooseListView(final AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.wallets_choose_list, this);

        walletsList = (ListView) findViewById(R.id.wallets_list);

        walletsList.setAdapter(adapter);
        walletsList.setOnItemClickListener(this);
        walletsList.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * The adapter does not notify on its own, so notifyDataSetChanged here is what makes the
     * ListView redraw. The layout animation replays each time a new list arrives.
     */
    public void setWallets(final List<Wallet> wallets) {
        adapter.setWallets(wallets);
        adapter.notifyDataSetChanged();
        walletsList.scheduleLayoutAnimation();
    }

    public WalletsChooseListener getListener() {
        return listener;
    }

    public void setListener(final WalletsChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.wallets);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Wallet wal = (Wallet) parent.getItemAtPosition(position);
        // A tap made before a listener is set is dropped, not kept for later.
        if (wal != null && listener != null) {
            listener.onWalletSelected(wal);
        }
    }

    @Override
    public void refreshContent() {
        refreshWallets();
    }

    private void refreshWallets() {
        final AsyncTask<Void, Void, List<Wallet>> task = new AsyncTask<Void, Void, List<Wallet>>() {

            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            @Override
            protected List<Wallet> doInBackground(final Void... params) {
                try {
                    return Data.getUserWallets();
                } catch (final Exception e) {
                    logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final List<Wallet> wals) {
                hideLoadingIndicator();
                if (wals == null) {
                    showMessage(-1, R.string.game_wallet_refresh_error, false);
                    showRefreshButton();
                } else {
                    setWallets(wals);
                }
            }
        };
        task.execute();
    }

    /**
     * Implemented by whatever opens this chooser. It receives the Wallet object the adapter holds
     * for the tapped row.
     */
    public interface WalletsChooseListener {

        void onWalletSelected(final Wallet wallet);

    }
}
