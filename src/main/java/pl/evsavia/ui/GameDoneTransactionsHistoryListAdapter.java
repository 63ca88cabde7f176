/*
 * Supplies list rows for game transactions, each showing a buy or sell icon, a date, a unit price,
 * a value, a count and the rating's short name. The sign of the unit price selects the purchase or
 * sale wording and icon, while the price is shown without its sign. Rows are inflated through the
 * owning view's activity and reused when the ListView passes one back.
 */
package pl.evsavia.ui;

import android.view.LayoutInflater;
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

public class GameDoneTransactionsHistoryListAdapter extends BaseAdapter {
    private List<GameTransaction> transactions;
    private final AbstractBaseView parentView;

    public GameDoneTransactionsHistoryListAdapter(AbstractBaseView view) {
        parentView = view;
    }

    public void setGameTransactions(final List<GameTransaction> transactions) {
        this.transactions = transactions;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A list that was never set, or was set to null, gives zero rows.
        return transactions == null ? 0 : transactions.size();
    }

    @Override
    public Object getItem(final int position) {
        return transactions.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final GameTransaction transaction = (GameTransaction) getItem(position);

        final View view;
        // A recycled row keeps its child views, so the lookups below work for both new and reused
        // rows.
        if (convertView == null) {
            final LayoutInflater inflater = parentView.activity.getLayoutInflater();
            view = inflater.inflate(R.layout.transactions_with_rating_list_item, null);
        }
        else {
            view = convertView;
        }
        final TextView datelabel = (TextView) view.findViewById(R.id.date);
        final TextView dateTxt = (TextView) view.findViewById(R.id.date_txt);
        final TextView priceLabel = (TextView) view.findViewById(R.id.price);
        final ValueTextView priceTxt = (ValueTextView) view.findViewById(R.id.price_txt);
        final ValueTextView valueTxt = (ValueTextView) view.findViewById(R.id.value_txt);
        final TextView valueCountTxt = (TextView) view.findViewById(R.id.value_count_txt);
        final TextView ratingTxt = (TextView) view.findViewById(R.id.rating_name_txt);
        final ImageView iconImg = (ImageView) view.findViewById(R.id.icon_img);

        // A positive unit price marks a purchase; zero or a negative price marks a sale, and the
        // labels below follow the same rule.
        iconImg.setImageResource(transaction.unitPrice > 0 ? R.drawable.ic_kup : R.drawable.ic_sprzedaj);

        datelabel.setText(transaction.unitPrice > 0 ? R.string.purchase_date : R.string.sale_date);
        // A missing transaction date leaves the field blank instead of being formatted.
        dateTxt.setText(transaction.transactionDate == null ? null : DateFormat.dayDateFormatter.format(transaction.transactionDate));
        priceLabel.setText(transaction.unitPrice > 0 ? R.string.purchase_price : R.string.sale_price);
        // Example: a sale stored as -12.5 shows a price of 12.5, with the sale price label beside
        // it.
        float absUnitPrice = Math.abs(transaction.unitPrice);
        priceTxt.setValue(absUnitPrice);
        valueTxt.setValue(transaction.sumValue);
        valueCountTxt.setText(String.valueOf(transaction.numberOfValues));
        // Reaches the rating through the transaction's security, so each row needs both to be set.
        ratingTxt.setText(transaction.security.rating.shortName);

        return view;
    }
}
