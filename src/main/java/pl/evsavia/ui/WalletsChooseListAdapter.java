/*
 * Backs WalletsChooseListView: it holds the wallet list the view hands it and renders each row as
 * the wallet's title, inflating rows through the owning view's activity. It does not notify
 * observers itself, so the caller must call notifyDataSetChanged after setWallets.
 */
package pl.evsavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Wallet;

public class WalletsChooseListAdapter extends BaseAdapter {

    private final WalletsChooseListView walletsList;
    private List<Wallet> wallets;

    public WalletsChooseListAdapter(final WalletsChooseListView walletsList) {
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
    public Object getItem(final int position) {
        return wallets.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Wallet wal = (Wallet) getItem(position);
        final View view = convertView == null ? walletsList.activity.getLayoutInflater().inflate(R.layout.wallets_choose_list_item, null) : convertView;

        final TextView nameTxt = (TextView) view.findViewById(R.id.name_txt);

        nameTxt.setText(wal.title);

        return nameTxt;
    }

}
