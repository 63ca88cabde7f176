/*
 * Shows the user's game wallets so one can be picked. refreshContent loads the wallets off the
 * main thread through Data and hands them to the adapter. A tap on a row passes that wallet to the
 * registered GameWalletsChooseListener. If loading fails, an error message and a refresh button
 * appear and the adapter's list is left unchanged, so earlier rows stay visible.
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

public class GameWalletsChooseListView extends AbstractBaseView implements
		AdapterView.OnItemClickListener {

	private final GameWalletsChooseListAdapter adapter = new GameWalletsChooseListAdapter(
			this);
	private final ListView walletsList;
	private GameWalletsChooseListener listener;

	public GameWalletsChooseListView(AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.game_wallets_choose_list,
				this);
		walletsList = (ListView) findViewById(R.id.game_wallets_list);
		walletsList.setAdapter(adapter);
		walletsList.setOnItemClickListener(this);
		// ListView shows this view whenever the adapter reports zero items, including before the
		// first load and after a load that returns an empty list.
		walletsList.setEmptyView(findViewById(R.id.empty));
	}

	public void setGameWallets(List<GameWallet> wallets) {
		adapter.setGameWallets(wallets);
		// This must follow the list swap. Without it, the ListView keeps its old item count and
		// rows.
		adapter.notifyDataSetChanged();
		walletsList.scheduleLayoutAnimation();
	}

	public GameWalletsChooseListener getListener() {
		return listener;
	}

	public void setListener(GameWalletsChooseListener listener) {
		this.listener = listener;
	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.wallets);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final GameWallet wal = (GameWallet) parent.getItemAtPosition(position);
		if (wal != null) {
			// With no listener set, taps are ignored.
			if (listener != null) {
				listener.onGameWalletSelected(wal);
			}
		}
	}

	@Override
	public void refreshContent() {
		refreshGameWallets();
	}

	private void refreshGameWallets() {
		final AsyncTask<Void, Void, List<GameWallet>> task = new AsyncTask<Void, Void, List<GameWallet>>() {

			@Override
			protected void onPreExecute() {
				showLoadingIndicator(false);
			}

			@Override
			protected List<GameWallet> doInBackground(Void... params) {
				try {
					return Data.getUserGameWallets();
				} catch (final Exception e) {
					logException(e);
					// Null is the failure signal that onPostExecute checks. An empty list counts
					// as a successful load.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<GameWallet> wals) {
				hideLoadingIndicator();
				if (wals == null) {
					showMessage(-1,
							R.string.game_wallet_refresh_error, false);
					// The list is not touched on failure. Tapping the refresh button is how the
					// user retries.
					showRefreshButton();
				} else {
					setGameWallets(wals);
				}
			}

		};
		task.execute();
	}

	public interface GameWalletsChooseListener {
		void onGameWalletSelected(GameWallet wal);
	}
}
