/*
 * Shows one game transaction: its security's name, date, unit price without sign, count, total and
 * the gain against the security's current value. setGameTransaction fills every field in one call;
 * missing parts show as empty text or NaN.
 */
package pl.evsavia.ui;

import android.widget.TextView;

import pl.evsavia.R;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.ui.view.ValueTextView;

public class GameTransactionDetailsView extends AbstractBaseView {

	private GameTransaction transaction;
	private final TextView titleTxt;
	private final TextView dateTxt;
	private final ValueTextView totalTxt;
	private final ValueTextView priceTxt;
	private final ValueTextView profitTxt;
	private final TextView countTxt;

	public GameTransactionDetailsView(AbstractBaseActivity activity) {
		super(activity);

		activity.getLayoutInflater().inflate(
				R.layout.game_transaction_details, this);

		titleTxt = (TextView) findViewById(R.id.title_txt);
		dateTxt = (TextView) findViewById(R.id.date_txt);
		priceTxt = (ValueTextView) findViewById(R.id.price_txt);
		countTxt = (TextView) findViewById(R.id.count_txt);
		totalTxt = (ValueTextView) findViewById(R.id.total_txt);
		profitTxt = (ValueTextView) findViewById(R.id.profit_txt);
	}

	public void setGameTransaction(GameTransaction transaction) {
		this.transaction = transaction;
		titleTxt.setText((transaction == null || transaction.security == null || transaction.security.rating == null) ? null
				: transaction.security.rating.name);

		dateTxt.setText((transaction == null || transaction.transactionDate == null) ? null
				: DateFormat.dateFormatter.format(transaction.transactionDate));
		// Only the shown price loses its sign; the gain below still reads the sign to tell a
		// purchase from a sale.
		priceTxt.setValue(transaction == null ? Float.NaN
				: Math.abs(transaction.unitPrice));
		// A null transaction leaves the count empty rather than showing zero.
		countTxt.setText(transaction != null ? String
				.valueOf(transaction.numberOfValues) : null);
		totalTxt.setValue(transaction == null ? Float.NaN
				: transaction.sumValue);
		// Gain is (current value - unit price) * count, e.g. (12.5 - 10) * 4 = 10, and the other way
		// round for a sale (negative unitPrice); NaN when there is no security or current value.
		profitTxt
				.setValue((transaction == null || transaction.security == null) ? Float.NaN
						: (transaction.unitPrice > 0 ? transaction.security.currentValue - Math.abs(transaction.unitPrice)
								: Math.abs(transaction.unitPrice) - transaction.security.currentValue) * transaction.numberOfValues);

	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.transaction);
	}

	@Override
	public String getActionBarSubtitle() {
		// Same null chain as the title, so the subtitle is null when any link is missing.
		return (transaction != null && transaction.security != null && transaction.security.rating != null) ? transaction.security.rating.name
				: null;
	}

}
