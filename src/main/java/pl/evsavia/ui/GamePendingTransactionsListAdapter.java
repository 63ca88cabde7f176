/*
 * Fills the rows of a list with pending game transactions using pending_transactions_list_item.
 * The owner passes a list to setGameTransactions, and the list widget reads it through getCount,
 * getItem and getView. getView shows the limit price, the unit count, the order total and an icon
 * chosen by the sign of unitPrice.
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

public class GamePendingTransactionsListAdapter extends BaseAdapter {
	
	private final AbstractBaseView parentView;
	private List<GameTransaction> transactions;
	public GamePendingTransactionsListAdapter(AbstractBaseView parentView) {
		super();
		this.parentView = parentView;
	}

	public void setGameTransactions(List<GameTransaction> transactions) {
		// The list is kept by reference. Nothing here calls notifyDataSetChanged, so the caller
		// must trigger a redraw.
		this.transactions = transactions;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		// Null counts as empty, so no row is requested before setGameTransactions.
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
			// Inflated only when there is no recycled row; every field is rewritten below either
			// way.
			convertView = parentView.activity.getLayoutInflater().inflate(R.layout.pending_transactions_list_item, null);
		}
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
		TextView expirationDate = (TextView) convertView.findViewById(R.id.expiration_date_txt);
		ValueTextView priceLimit = (ValueTextView) convertView.findViewById(R.id.price_limit_txt);
		TextView expectedPrice = (TextView) convertView.findViewById(R.id.expected_price);
		ValueTextView expectedPriceTxt = (ValueTextView) convertView.findViewById(R.id.expected_price_txt);
		TextView valueCountTxt = (TextView) convertView.findViewById(R.id.value_count_txt);
		// A positive unitPrice means a buy; zero or a negative value gets the sale icon.
		iconImg.setImageResource(transaction.unitPrice > 0 ? R.drawable.ic_kup : R.drawable.ic_sprzedaj);
		// There is no null check here, so each transaction needs a transactionDate.
		expirationDate.setText(DateFormat.dayDateFormatter.format(transaction.transactionDate));
		priceLimit.setValue(Math.abs(transaction.unitPrice));
		valueCountTxt.setText(String.valueOf(transaction.numberOfValues));
		// cash_lock labels the total for a buy, and expected_price labels it for a sell.
		expectedPrice.setText(transaction.unitPrice > 0 ? R.string.cash_lock : R.string.expected_price); 
		// The magnitude of price times count: -20 on 3 units shows 60.
		expectedPriceTxt.setValue(Math.abs(transaction.unitPrice * transaction.numberOfValues));
		return convertView;
	}

}
