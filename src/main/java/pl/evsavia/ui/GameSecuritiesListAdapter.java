/*
 * Fills the rows of a list with the securities held in a game wallet, one securities_list_item per
 * GameSecurity. The wallet details view passes the list to setGameSecurities and supplies the
 * activity used to inflate new rows. getView writes the rating short name, the unit count, the
 * whole-holding figures and the current change figures into each row.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.GameSecurity;
import pl.evsavia.ui.view.ValueTextView;

public class GameSecuritiesListAdapter extends BaseAdapter {

	/**
	 * Used only for its activity's layout inflater.
	 */
	private final GameWalletDetailsView gameWalletDetails;
	private List<GameSecurity> gameSecurities;

	public GameSecuritiesListAdapter(GameWalletDetailsView gameWalletDetails) {
		super();
		this.gameWalletDetails = gameWalletDetails;
	}

	public void setGameSecurities(List<GameSecurity> gameSecurities) {
		// The list is kept by reference. Nothing here calls notifyDataSetChanged, so the caller
		// triggers the redraw.
		this.gameSecurities = gameSecurities;
	}

	@Override
	public int getCount() {
		// An unset list counts as empty, so no row is requested before setGameSecurities.
		return gameSecurities == null ? 0 : gameSecurities.size();
	}

	@Override
	public Object getItem(int position) {
		return gameSecurities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameSecurity security = (GameSecurity) getItem(position);
		View view = convertView;
		if (view == null) {
			// Only inflated when there is no recycled row; every field below is rewritten.
			view = gameWalletDetails.activity.getLayoutInflater().inflate(R.layout.securities_list_item, null);
		}
		TextView shortNameTxt = (TextView) view.findViewById(R.id.short_name_txt);
		TextView securitiesCountTxt = (TextView) view.findViewById(R.id.securities_count);
		ValueTextView incomeTxt = (ValueTextView) view.findViewById(R.id.income_txt);
		ValueTextView incomePercTxt = (ValueTextView) view.findViewById(R.id.income_perc_txt);
		ValueTextView exchangeTxt = (ValueTextView) view.findViewById(R.id.exchange_txt);
		ValueTextView valueTxt = (ValueTextView) view.findViewById(R.id.value_txt);
		ValueTextView changeTxt = (ValueTextView) view.findViewById(R.id.change_txt);
		ValueTextView changePercTxt = (ValueTextView) view.findViewById(R.id.change_perc_txt);
		shortNameTxt.setText(security.rating.shortName);
		// The count is shown after an "x ", so 6 units appears as "x 6".
		securitiesCountTxt.setText("x " + security.allSecuritiesCount);
		incomeTxt.setValue(security.allSecuritiesChangeValue);
		incomePercTxt.setValue(security.allSecuritiesChangePercent);
		// Average value per unit: a total of 300 over 6 units shows 50.
		exchangeTxt.setValue(security.allSecuritiesValue / security.allSecuritiesCount);
		valueTxt.setValue(security.allSecuritiesValue);
		// The change fields take the current* figures, while the income fields above take the
		// allSecurities* ones.
		changeTxt.setValue(security.currentChangeValue);
		changePercTxt.setValue(security.currentChangePercent);
		return view;
	}

}
