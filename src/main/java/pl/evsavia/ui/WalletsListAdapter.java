/*
 * Adapter for WalletsListView that renders each wallet as a row with its title, its all-period,
 * daily and yearly change percentages, and its total value. Rows are recycled: a given convertView
 * is reused and its fields are overwritten, so every widget must be set on every call or a row
 * would keep another wallet's numbers. setWallets replaces the list, and the owning view calls
 * notifyDataSetChanged.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Wallet;
import pl.evsavia.ui.view.ValueTextView;

public class WalletsListAdapter extends BaseAdapter {

    private final WalletsListView walletsList;
    private List<Wallet> wallets;

    public WalletsListAdapter(final WalletsListView walletsList) {
        this.walletsList = walletsList;
    }

    public void setWallets(final List<Wallet> wallets) {
        this.wallets = wallets;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows before wallets are set.
        return wallets == null ? 0 : wallets.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Object getItem(final int position) {
        return wallets.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Wallet wallet = (Wallet) getItem(position);
        // New rows are inflated without a parent through the owning view's activity. The layout
        // must contain all five ids looked up below.
        final View view = convertView == null ? walletsList.activity.getLayoutInflater().inflate(R.layout.wallets_list_item, null) : convertView;

        final TextView titleText = (TextView) view.findViewById(R.id.title_txt);
        final ValueTextView periodTxt = (ValueTextView) view.findViewById(R.id.period_txt);
        final ValueTextView todayTxt = (ValueTextView) view.findViewById(R.id.today_txt);
        final ValueTextView yearTxt = (ValueTextView) view.findViewById(R.id.year_txt);
        final ValueTextView valueTxt = (ValueTextView) view.findViewById(R.id.value_txt);

        titleText.setText(wallet.title);
        periodTxt.setValue(wallet.allPeriodChangePercent);
        todayTxt.setValue(wallet.dailyChangePercent);
        yearTxt.setValue(wallet.yearChangePercent);
        valueTxt.setValue(wallet.totalValue);

        return view;
    }

}
