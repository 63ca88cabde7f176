/*
 * List adapter that shows one transaction per row. Each row has its date, number of values, sum
 * value, absolute unit price, profit or loss and return. The sign of the unit price picks purchase
 * or sale labels for the date and price.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Transaction;
import pl.evsavia.ui.view.ValueTextView;

public class TransactionsListAdapter extends BaseAdapter {

    private final SecurityDetailsView securityDetails;
    /**
     * May be null, in which case the list is empty. setTransactions does not notify the list, so
     * callers call notifyDataSetChanged to redraw.
     */
    private List<Transaction> transactions;

    public TransactionsListAdapter(final SecurityDetailsView securityDetails) {
        this.securityDetails = securityDetails;
    }

    public void setTransactions(final List<Transaction> transactions) {
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions == null ? 0 : transactions.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Object getItem(final int position) {
        // Does not check for a null list. The list only asks for positions below getCount, which
        // is zero when the list is null.
        return transactions.get(position);
    }

    @Override
    public View getView(final int position, final View oldView, final ViewGroup parent) {
        Transaction transaction = (Transaction) getItem(position);

        final View view;
        // Recycled rows are refilled in full below, so no values are left over from a previous
        // transaction.
        if (oldView == null) {
            view = securityDetails.activity.getLayoutInflater().inflate(R.layout.transactions_list_item, null);
        } else {
            view = oldView;
        }

        TextView datelabel = (TextView) view.findViewById(R.id.date);

        final TextView dateTxt = (TextView) view.findViewById(R.id.date_txt);
        final ValueTextView valueTxt = (ValueTextView) view.findViewById(R.id.value_txt);
        final TextView valueCountTxt = (TextView) view.findViewById(R.id.value_count_txt);
        final ValueTextView changeTxt = (ValueTextView) view.findViewById(R.id.change_txt);
        final ValueTextView changePercTxt = (ValueTextView) view.findViewById(R.id.change_perc_txt);

        TextView priceLabel = (TextView) view.findViewById(R.id.price);

        final ValueTextView priceTxt = (ValueTextView) view.findViewById(R.id.price_txt);
        final ImageView iconImg = (ImageView) view.findViewById(R.id.icon_img);
        // The icon is hidden on every row, including recycled ones.
        iconImg.setVisibility(View.GONE);

        // a positive unit price marks a purchase, otherwise a sale
        datelabel.setText(transaction.unitPrice > 0 ? R.string.purchase_date : R.string.sale_date);

        // A missing date shows as empty text rather than failing in the formatter.
        dateTxt.setText(transaction.transactionDate == null ? null : pl.evsavia.data.DateFormat.dayDateFormatter.format(transaction.transactionDate));
        valueCountTxt.setText(String.valueOf(transaction.numberOfValues));

        priceLabel.setText(transaction.unitPrice > 0 ? R.string.purchase_price : R.string.sale_price);

        valueTxt.setValue(transaction.sumValue);
        // A sale stores a negative price, shown here without its sign. For example, -25 appears as
        // 25 under the sale price label.
        priceTxt.setValue(Math.abs(transaction.unitPrice));
        changeTxt.setValue(transaction.lossOrProfitValue);
        changePercTxt.setValue(transaction.returnOfInvestment);

        return view;
    }

}
