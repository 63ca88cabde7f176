/*
 * Adapts a list of alerts to list rows. Each row shows the rating's short and full name, a line
 * describing the alert type with its number, and a status that is either a pending label or the
 * alert's formatted date. AlertsListView supplies the inflater and the resources, and rows are
 * reused through convertView.
 */
package pl.evsavia.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Alert;
import pl.evsavia.data.AlertType;
import pl.evsavia.data.DateFormat;

public class AlertsListAdapter extends BaseAdapter {

    private final AlertsListView alertsList;
    /**
     * Replaced wholesale by setAlerts. While it is null the list reports no rows.
     */
    private List<Alert> alerts;
    
    public AlertsListAdapter(AlertsListView alertsList) {
        this.alertsList = alertsList;
    }
    
    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    @Override
    public Object getItem(final int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Positions double as ids, so ids are not stable across list changes.
        return position;
    }

    @Override
    public int getCount() {
        return alerts == null ? 0 : alerts.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Alert alert = (Alert)getItem(position);
        
        View view = convertView;
        if (convertView == null) {
            view = alertsList.activity.getLayoutInflater().inflate(R.layout.alerts_list_item, null);
        }
        // Rows whose alert has a date get a fixed colour; the others have no background drawable.
        // This is reset on each bind because reused views keep their old background.
        view.setBackgroundDrawable(alert.date == null ? null : new ColorDrawable(0x40ffffff));
        view.setDrawingCacheEnabled(false);
        view.setWillNotCacheDrawing(true);

        TextView shortNameTextView = (TextView)view.findViewById(R.id.short_name_txt);
        TextView nameTextView = (TextView)view.findViewById(R.id.name_txt);
        TextView typeTxt = (TextView)view.findViewById(R.id.alert_type_txt);
        TextView statusTxt = (TextView)view.findViewById(R.id.status_txt);

        shortNameTextView.setText(alert.rating == null ? null : alert.rating.shortName);
        nameTextView.setText(alert.rating == null ? null : alert.rating.name);
        // Value alerts use the rating's precision, or 2 when there is no rating or the precision
        // is 0. For example, precision 4 and value 3.5 give "3,5000".
        final int precision = alert.rating != null && alert.rating.precision != 0
                ? alert.rating.precision : 2;
        if(alert.type == AlertType.ALERT_PERC_CHANGE_ABOVE) {
            // The percentage is cast to int and so truncated (5.9 shows as 5), and the base value
            // always gets two decimals.
            typeTxt.setText(
                    alertsList.getResources().getString(R.string.alert_change_percent_up, (int)alert.value)
                    + " " + String.format("%.2f", alert.baseValue).replace('.', ','));
        } else if(alert.type == AlertType.ALERT_PERC_CHANGE_BELOW) {
            typeTxt.setText(
                    alertsList.getResources().getString(R.string.alert_change_percent_down, (int)alert.value)
                    + " " + String.format("%.2f", alert.baseValue).replace('.', ','));
        } else if(alert.type == AlertType.ALERT_VALUE_ABOVE) {
            typeTxt.setText(alertsList.getResources().getString(R.string.alert_value_above)
                    + " " + String.format("%."+precision+"f", alert.value).replace('.', ','));
        } else if(alert.type == AlertType.ALERT_VALUE_BELOW) {
            typeTxt.setText(alertsList.getResources().getString(R.string.alert_value_below)
                    + " " + String.format("%."+precision+"f", alert.value).replace('.', ','));
        } else if(alert.type == AlertType.ALERT_ESPI) {
            // ESPI and EBI take entry 4 of their category's type array, the same position
            // AlertOptionsView gives them in its spinner.
            typeTxt.setText(alertsList.getResources().getStringArray(R.array.alert_types_gpw)[4]);
        } else if(alert.type == AlertType.ALERT_EBI) {
            typeTxt.setText(alertsList.getResources().getStringArray(R.array.alert_types_new_connect)[4]);
        } else {
            typeTxt.setText(
                    alertsList.getResources().getStringArray(R.array.alert_types)[alert.type.ordinal()]
                    + " " + String.format("%.2f", alert.value).replace('.', ','));
        }
        statusTxt.setText(alert.date == null ? alertsList.getResources().getString(R.string.pending)
                : DateFormat.dateFormatter.format(alert.date));
        
        return view;
    }

}
