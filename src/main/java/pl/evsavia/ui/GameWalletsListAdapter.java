/*
 * Binds GameWallet objects to rows that show the title and four ValueTextView figures: daily
 * change percent, year change percent, total value and return of investment. GameWalletsListView
 * supplies the list through setGameWallets and the inflater through its activity. It must call
 * notifyDataSetChanged after each set.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.GameWallet;
import pl.evsavia.ui.view.ValueTextView;

public class GameWalletsListAdapter extends BaseAdapter {
	private final GameWalletsListView gameWalletsList;
	private List<GameWallet> gameWallets;

	public GameWalletsListAdapter(GameWalletsListView gameWalletsList) {
		super();
		this.gameWalletsList = gameWalletsList;
	}

	public void setGameWallets(List<GameWallet> gameWallets) {
		this.gameWallets = gameWallets;
	}

	@Override
	public int getCount() {
		// A null list, as before the first load, counts as empty, so the ListView asks for no item
		// in that state.
		return gameWallets == null ? 0 : gameWallets.size();
	}

	@Override
	public Object getItem(int position) {
		return gameWallets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GameWallet gameWallet = (GameWallet) getItem(position);
		View view;
		if (convertView == null) {
			view = gameWalletsList.getActivity().getLayoutInflater()
					.inflate(R.layout.wallets_list_item, null);
		} else {
			// A recycled row still shows the previous wallet. Every field is therefore set again
			// below, and a field left out of the binding would show stale data.
			view = convertView;
		}

		final TextView titleText = (TextView) view.findViewById(R.id.title_txt);
		final ValueTextView todayTxt = (ValueTextView) view
				.findViewById(R.id.today_txt);
		final ValueTextView yearTxt = (ValueTextView) view
				.findViewById(R.id.year_txt);
		final ValueTextView valueTxt = (ValueTextView) view
				.findViewById(R.id.value_txt);
		final ValueTextView periodTxt = (ValueTextView) view
				.findViewById(R.id.period_txt);

		// Each ValueTextView receives its raw value through setValue. Any formatting happens
		// inside that view.
		titleText.setText(gameWallet.title);
		todayTxt.setValue(gameWallet.dailyChangePercent);
		periodTxt.setValue(gameWallet.returnOfInvestment);
		valueTxt.setValue(gameWallet.totalValue);
		yearTxt.setValue(gameWallet.yearChangePercent);

		return view;
	}

}
