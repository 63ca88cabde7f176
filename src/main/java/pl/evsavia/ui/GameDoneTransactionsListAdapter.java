/*
 * Fills the rows of a list with completed game transactions, one transactions_list_item per
 * GameTransaction. The owner passes a list to setGameTransactions, and the list widget reads it
 * through getCount, getItem and getView. The sign of unitPrice picks the buy or sale wording and
 * icon. The change figures compare that price with the security's currentValue.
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

public class GameDoneTransactionsListAdapter extends BaseAdapter {

	
	/**
	 * Provides the activity whose layout inflater builds new rows.
	 */
	private final AbstractBaseView parentView;
	private List<GameTransaction> transactions;
	public GameDoneTransactionsListAdapter(AbstractBaseView parentView) {
		super();
		this.parentView = parentView;
	}

	public void setGameTransactions(List<GameTransaction> transactions) {
		// The list is kept by reference. Nothing here calls notifyDataSetChanged, so a visible
		// list redraws only when the caller triggers it.
		this.transactions = transactions;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		// An unset list counts as empty, so no row is requested before setGameTransactions.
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
			// A recycled convertView is reused as it is, which is why every field below is
			// rewritten on each call.
			convertView = parentView.activity.getLayoutInflater().inflate(R.layout.transactions_list_item, null);
		}
		TextView datelabel = (TextView) convertView.findViewById(R.id.date);
		TextView dateTxt = (TextView) convertView.findViewById(R.id.date_txt);
		TextView priceLabel = (TextView) convertView.findViewById(R.id.price);
		ValueTextView priceTxt = (ValueTextView) convertView.findViewById(R.id.price_txt);
		ValueTextView valueTxt = (ValueTextView) convertView.findViewById(R.id.value_txt);
		TextView change = (TextView) convertView.findViewById(R.id.change);
		ValueTextView changeTxt = (ValueTextView) convertView.findViewById(R.id.change_txt);
		TextView valueCountTxt = (TextView) convertView.findViewById(R.id.value_count_txt);
		ValueTextView changePercTxt = (ValueTextView) convertView.findViewById(R.id.change_perc_txt);
		TextView changePerc = (TextView) convertView.findViewById(R.id.change_perc);
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
		// A positive unitPrice marks a purchase; zero or a negative value falls into the sale icon
		// and labels.
		iconImg.setImageResource(transaction.unitPrice > 0 ? R.drawable.ic_kup : R.drawable.ic_sprzedaj);
		datelabel.setText(transaction.unitPrice > 0 ? R.string.purchase_date : R.string.sale_date);
		// A null date writes null text, which clears what a recycled row showed.
		dateTxt.setText(transaction.transactionDate == null ? null : DateFormat.dayDateFormatter.format(transaction.transactionDate));
		priceLabel.setText(transaction.unitPrice > 0 ? R.string.purchase_price : R.string.sale_price);
		// Sales carry a negative unitPrice, so the magnitude is used for display and for the math
		// below.
		float absUnitPrice = Math.abs(transaction.unitPrice);
		priceTxt.setValue(absUnitPrice);
		valueTxt.setValue(transaction.sumValue);
		valueCountTxt.setText(String.valueOf(transaction.numberOfValues));
		if(transaction.security == null){
			// Without a security there is no current value to compare against, so NaN goes to both
			// change fields.
			changePercTxt.setValue(Float.NaN);
			changeTxt.setValue(Float.NaN);
		}else if(transaction.unitPrice > 0){
			// For a buy at 50 with currentValue 55 and 4 units: (55 - 50) / 50 * 100 = 10 percent,
			// and (55 - 50) * 4 = 20.
			changePercTxt.setValue((transaction.security.currentValue - absUnitPrice) / absUnitPrice * 100);
			changeTxt.setValue((transaction.security.currentValue - absUnitPrice) * transaction.numberOfValues);
		}else{
			// The sign flips for a sale: sold at 50 with currentValue 45 gives (50 - 45) / 50 *
			// 100 = 10 percent.
			changePercTxt.setValue((absUnitPrice - transaction.security.currentValue) / absUnitPrice * 100);
			changeTxt.setValue((absUnitPrice - transaction.security.currentValue) * transaction.numberOfValues);
		}
		change.setText(transaction.unitPrice > 0 ? R.string.change : R.string.sale_profit);
		changePerc.setText(transaction.unitPrice > 0 ? R.string.change_perc : R.string.sale_profit_perc);
		return convertView;
	}

}
