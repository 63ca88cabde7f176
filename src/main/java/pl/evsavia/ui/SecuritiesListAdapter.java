/*
 * Feeds a list view with one row per security, showing its short name, count, current change,
 * income, exchange and total value. The list is set from outside through setSecurities and read by
 * the BaseAdapter callbacks. getView inflates a row through the activity of the owning
 * WalletDetailsView, or reuses a recycled one, and fills every field from the security at that
 * position.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Security;
import pl.evsavia.ui.view.ValueTextView;

public class SecuritiesListAdapter extends BaseAdapter {

    private final WalletDetailsView walletDetails;

    private List<Security> securities;

    public SecuritiesListAdapter(WalletDetailsView walletDetails) {
        this.walletDetails = walletDetails;
    }

    /**
     * Only replaces the reference; the list view shows the new data after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setSecurities(List<Security> securities) {
        this.securities = securities;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the list view asks for no rows before
        // setSecurities.
        return securities == null ? 0 : securities.size();
    }

    @Override
    public Object getItem(int position) {
        return securities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than particular
        // securities when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Security security = (Security) getItem(position);
        View view = convertView;
        // A recycled row already has the item layout, so inflation happens only for new rows.
        // Every field below is overwritten, so no values from the previous security remain.
        if (view == null) {
            view = walletDetails.activity.getLayoutInflater().inflate(R.layout.securities_list_item, null);
        }

        TextView shortNameTxt = (TextView) view.findViewById(R.id.short_name_txt);
        TextView securitiesCountTxt = (TextView) view.findViewById(R.id.securities_count);
        ValueTextView changeTxt = (ValueTextView) view.findViewById(R.id.change_txt);
        ValueTextView changePercTxt = (ValueTextView) view.findViewById(R.id.change_perc_txt);
        ValueTextView incomeTxt = (ValueTextView) view.findViewById(R.id.income_txt);
        ValueTextView incomePercTxt = (ValueTextView) view.findViewById(R.id.income_perc_txt);
        ValueTextView exchangeTxt = (ValueTextView) view.findViewById(R.id.exchange_txt);
        ValueTextView valueTxt = (ValueTextView) view.findViewById(R.id.value_txt);

        shortNameTxt.setText(security.rating.shortName);
        // For example, a count of 15 gives "x 15".
        securitiesCountTxt.setText("x " + security.allSecuritiesCount);
        changeTxt.setValue(security.currentChangeValue);
        changePercTxt.setValue(security.currentChangePercent);
        incomeTxt.setValue(security.allSecuritiesChangeValue);
        incomePercTxt.setValue(security.allSecuritiesChangePercent);
        exchangeTxt.setValue(security.currentValue);
        valueTxt.setValue(security.allSecuritiesValue);

        return view;
    }

}
