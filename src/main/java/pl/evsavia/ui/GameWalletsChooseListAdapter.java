/*
 * Binds a list of GameWallet objects to rows that show each wallet's title, for a
 * GameWalletsChooseListView whose activity supplies the layout inflater. The owner passes the list
 * through setGameWallets and must then call notifyDataSetChanged. Until a list is set, getCount
 * reports zero, so the ListView requests no rows.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.GameWallet;

public class GameWalletsChooseListAdapter extends BaseAdapter {

	final private GameWalletsChooseListView walletsList;
	private List<GameWallet> wallets;

	public GameWalletsChooseListAdapter(GameWalletsChooseListView walletsList) {
		super();
		this.walletsList = walletsList;
	}

	public void setGameWallets(List<GameWallet> wallets) {
		this.wallets = wallets;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows its empty view. This is the state
		// before the first load completes.
		return wallets == null ? 0 : wallets.size();
	}

	@Override
	public Object getItem(int position) {
		return wallets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GameWallet wal = (GameWallet) getItem(position);
		View view;
		// Only new rows are inflated. A recycled row is reused, and its title is overwritten
		// below.
		if (convertView == null) {
			view = walletsList.activity.getLayoutInflater().inflate(
					R.layout.game_wallets_choose_list_item, null);
		} else {
			view = convertView;
		}

		final TextView nameTxt = (TextView) view
				.findViewById(R.id.name_txt);

		nameTxt.setText(wal.title);
		return nameTxt;
	}

}
