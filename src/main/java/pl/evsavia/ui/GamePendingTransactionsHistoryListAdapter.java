/*
 * Fills the rows of a list with pending game transactions, each with its security's rating short
 * name, using pending_transactions_with_rating_list_item. The owner passes a list to
 * setGameTransactions, and the list widget reads it through getCount, getItem and getView. A
 * positive unitPrice is shown as a buy and anything else as a sale.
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

public class GamePendingTransactionsHistoryListAdapter extends BaseAdapter {
	
	private final AbstractBaseView parentView;
	private List<GameTransaction> transactions;
	public GamePendingTransactionsHistoryListAdapter(AbstractBaseView parentView) {
		super();
		this.parentView = parentView;
	}

	public void setGameTransactions(List<GameTransaction> transactions) {
		this.transactions = transactions;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever a different list is set.
		return position;
	}
	
	@Override
	public int getCount() {
		// An unset list counts as empty, so no row is requested before a list is given.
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
			// A recycled row keeps its old views; each field is overwritten below.
			convertView = parentView.activity.getLayoutInflater().inflate(R.layout.pending_transactions_with_rating_list_item, null);
		}
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
		TextView expirationDate = (TextView) convertView.findViewById(R.id.expiration_date_txt);
		ValueTextView priceLimit = (ValueTextView) convertView.findViewById(R.id.price_limit_txt);
		TextView expectedPrice = (TextView) convertView.findViewById(R.id.expected_price);
		ValueTextView expectedPriceTxt = (ValueTextView) convertView.findViewById(R.id.expected_price_txt);
		TextView valueCountTxt = (TextView) convertView.findViewById(R.id.value_count_txt);
		TextView ratingTxt = (TextView) convertView.findViewById(R.id.rating_name_txt);
		iconImg.setImageResource(transaction.unitPrice > 0 ? R.drawable.ic_kup : R.drawable.ic_sprzedaj);
		// The date is formatted without a null check, so each transaction shown here needs a
		// transactionDate.
		expirationDate.setText(DateFormat.dayDateFormatter.format(transaction.transactionDate));
		// Shown without a sign, because the sign only carries the buy or sell direction.
		priceLimit.setValue(Math.abs(transaction.unitPrice));
		valueCountTxt.setText(String.valueOf(transaction.numberOfValues));
		// Buys get the cash_lock label and sells get expected_price, both over the same total.
		expectedPrice.setText(transaction.unitPrice > 0 ? R.string.cash_lock : R.string.expected_price); 
		// The total is taken as a magnitude: a limit of -20 on 3 units gives 60.
		expectedPriceTxt.setValue(Math.abs(transaction.unitPrice * transaction.numberOfValues));
		// Each transaction shown needs a security with a rating.
		ratingTxt.setText(transaction.security.rating.shortName);
		return convertView;
	}

}
