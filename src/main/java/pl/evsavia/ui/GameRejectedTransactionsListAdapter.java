/*
 * Fills the rows of a list with rejected game transactions using rejected_transactions_list_item.
 * The owner passes a list to setGameTransactions, and the list widget reads it through getCount,
 * getItem and getView. Each row shows an icon chosen by the sign of unitPrice, the date, the
 * unsigned limit and the unit count.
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

public class GameRejectedTransactionsListAdapter extends BaseAdapter {
	
	private final AbstractBaseView parentView;
	private List<GameTransaction> transactions;
	public GameRejectedTransactionsListAdapter(AbstractBaseView parentView) {
		super();
		this.parentView = parentView;
	}

	public void setGameTransactions(List<GameTransaction> transactions) {
		// The list is kept by reference, and no redraw is triggered here.
		this.transactions = transactions;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		// Null counts as empty, so no row is requested before a list is set.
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
			// A recycled row is reused as is, and each field below is overwritten.
			convertView = parentView.activity.getLayoutInflater().inflate(R.layout.rejected_transactions_list_item, null);
		}
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
		TextView expirationDate = (TextView) convertView.findViewById(R.id.expiration_date_txt);
		ValueTextView priceLimit = (ValueTextView) convertView.findViewById(R.id.price_limit_txt);
		TextView valueCountTxt = (TextView) convertView.findViewById(R.id.value_count_txt);
		// A positive unitPrice picks ic_kup; otherwise ic_sprzedaj is used.
		iconImg.setImageResource(transaction.unitPrice > 0 ? R.drawable.ic_kup : R.drawable.ic_sprzedaj);
		// transactionDate is formatted directly, so it must not be null.
		expirationDate.setText(DateFormat.dayDateFormatter.format(transaction.transactionDate));
		// Shown unsigned: a sell limit of -20 displays as 20.
		priceLimit.setValue(Math.abs(transaction.unitPrice));
		valueCountTxt.setText(String.valueOf(transaction.numberOfValues));
		return convertView;
	}

}
