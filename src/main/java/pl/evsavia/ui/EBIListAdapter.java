/*
 * Supplies list rows for EBI entries: setEBIs stores a list reference, and getView binds each
 * entry's formatted date and title into a row. A row is inflated only when none is passed back for
 * reuse. The ListView redraws only after the caller also calls notifyDataSetChanged.
 */
package pl.evsavia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.EBI;

public class EBIListAdapter extends BaseAdapter {
    private List<EBI> ebis;
    private final AbstractBaseActivity activity;
    
    public EBIListAdapter(final AbstractBaseActivity activity) {
        this.activity = activity;
    }
    
    public void setEBIs(final List<EBI> ebis) {
        this.ebis = ebis;
    }
    
    @Override
    public int getCount() {
        // A list that was never set, or was set to null, counts as empty, so the ListView shows
        // its empty view.
        return ebis == null ? 0 : ebis.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Object getItem(final int position) {
        return ebis.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final EBI ebi = (EBI) getItem(position);
        
        final View view;
        // A recycled row keeps its child views, so the lookups below find the same text fields
        // whether the row is new or reused.
        if (convertView == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.ebi_list_item, null);
        }
        else {
            view = convertView;
        }
        final TextView dateText = (TextView) view.findViewById(R.id.date_txt);
        final TextView textTxt = (TextView) view.findViewById(R.id.text_txt);
        
        dateText.setText(DateFormat.dateFormatter.format(ebi.date));
        textTxt.setText(ebi.title);
        
        return view;
    }
}
