/*
 * Supplies rows for a list of game transactions. It inflates the row layout through the activity
 * of the GameWalletDetailsView it was given and reuses convertView when the list offers one.
 * setGameTransactions only stores the list, so the caller must notify the adapter for a change to
 * appear. Each row shows the security's short name, the unit count, the unit price, the sum, the
 * date, and whether it is a purchase or a sale.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.ui.view.ValueTextView;

public class GameWalletTransactionsListAdapter extends BaseAdapter {
    private final GameWalletDetailsView gameWalletDetails;

    private List<GameTransaction> transactions;

    public GameWalletTransactionsListAdapter(GameWalletDetailsView _gameWalletDetails) {
        gameWalletDetails = _gameWalletDetails;
    }

    public void setGameTransactions(List<GameTransaction> _transactions) {
        this.transactions = _transactions;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return transactions == null ? 0 : transactions.size();
    }

    private GameTransaction getTransaction(final int pos) {
        return transactions.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a transaction when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getTransaction(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameTransaction transaction = (GameTransaction) getItem(position);

        View retView;

        if (convertView == null) {
            retView = gameWalletDetails.activity.getLayoutInflater().inflate(R.layout.game_wallet_details_game_transaction_item, null);
        } else {
            retView = convertView;
        }

        TextView shortNameTxt = (TextView) retView.findViewById(R.id.short_name_txt);
        TextView securitiesCountTxt = (TextView) retView.findViewById(R.id.securities_count);
        ValueTextView changeTxt = (ValueTextView) retView.findViewById(R.id.change_txt);
        ValueTextView exchangeTxt = (ValueTextView) retView.findViewById(R.id.exchange_txt);
        ValueTextView valueTxt = (ValueTextView) retView.findViewById(R.id.value_txt);
        TextView expiryDateTxt = (TextView) retView.findViewById(R.id.expiration_date_txt);
        TextView buySellTxt = (TextView) retView.findViewById(R.id.buy_sell_txt);

        shortNameTxt.setText(transaction.security.rating.shortName);
        securitiesCountTxt.setText("x " + transaction.numberOfValues);
        // The sign of unitPrice encodes direction: positive means purchase, and zero or negative
        // means sale. For example, -12.5 shows 12.5 with the sale label.
        exchangeTxt.setValue(Math.abs(transaction.unitPrice));
        valueTxt.setValue(transaction.sumValue);
        expiryDateTxt.setText(DateFormat.dayDateFormatter.format(transaction.transactionDate));
        buySellTxt.setText(transaction.unitPrice > 0 ? R.string.purcchase : R.string.ssale);

        return retView;
    }
}
