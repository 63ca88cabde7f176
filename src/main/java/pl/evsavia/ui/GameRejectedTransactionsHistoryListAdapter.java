/*
 * Fills the rows of a list with rejected game transactions and their security's rating short name,
 * using rejected_transactions_with_rating_list_item. The owner passes a list to
 * setGameTransactions, and the list widget calls getCount, getItem and getView. Each row shows the
 * direction icon, the date, the unsigned limit price and the unit count.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.ui.view.ValueTextView;

public class GameRejectedTransactionsHistoryListAdapter extends BaseAdapter {
	
	private final AbstractBaseView parentView;
	private List<GameTransaction> transactions;
	public GameRejectedTransactionsHistoryListAdapter(AbstractBaseView parentView) {
		super();
		this.parentView = parentView;
	}

	public void setGameTransactions(List<GameTransaction> transactions) {
		// The list is kept by reference. Nothing here calls notifyDataSetChanged.
		this.transactions = transactions;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		// An unset list counts as empty, so no row is requested.
		return transactions == null ? 0 : transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return transactions.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameTransaction transaction = (GameTransaction) getItem(position);
		if(convertView == null){
			// A recycled row is reused, and all of its fields are overwritten below.
			convertView = parentView.activity.getLayoutInflater().inflate(R.layout.rejected_transactions_with_rating_list_item, null);
		}
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
		TextView expirationDate = (TextView) convertView.findViewById(R.id.expiration_date_txt);
		ValueTextView priceLimit = (ValueTextView) convertView.findViewById(R.id.price_limit_txt);
		TextView valueCountTxt = (TextView) convertView.findViewById(R.id.value_count_txt);
		TextView ratingTxt = (TextView) convertView.findViewById(R.id.rating_name_txt);
		// A positive unitPrice picks ic_kup; zero or a negative value picks ic_sprzedaj.
		iconImg.setImageResource(transaction.unitPrice > 0 ? R.drawable.ic_kup : R.drawable.ic_sprzedaj);
		// Formatted without a null check, so transactionDate must be set.
		expirationDate.setText(DateFormat.dayDateFormatter.format(transaction.transactionDate));
		// The sign only carries the direction, so the limit is shown as a magnitude.
		priceLimit.setValue(Math.abs(transaction.unitPrice));
		valueCountTxt.setText(String.valueOf(transaction.numberOfValues));
		// Each row needs a security with a rating.
		ratingTxt.setText(transaction.security.rating.shortName);
		return convertView;
	}

}
