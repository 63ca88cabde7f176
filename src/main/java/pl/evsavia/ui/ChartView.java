package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Chart;
import pl.evsavia.data.ChartType;
import pl.evsavia.data.Data;
import pl.evsavia.ui.view.PlotView;
import pl.evsavia.ui.view.ValueTextView;

/**
 * Chart view implementation
 */
public class ChartView extends AbstractBaseView implements PlotView.PlotViewListener {

    // chart to show
    private Chart chart;
    // chart "name" - rating name
    private final TextView nameTxt;
    // header for "normal" mode
    private final View chartHeaderNormal;
    // header for "point" mode
    private final View chartHeaderPoint;
    // header for "range" mode
    private final View chartHeaderRange;
    // chart plot view
    private final PlotView plotView;
    // "select chart" button
    private final View selectChartBtn;

    /**
     * Creates the view
     * @param activity Parent activity
     */
    public ChartView(AbstractBaseActivity activity) {
        super(activity);

        // inflate layout
        activity.getLayoutInflater().inflate(R.layout.chart_view, this);

        // store references to some elements
        this.nameTxt = (TextView)this.findViewById(R.id.name_txt);
        this.chartHeaderNormal = this.findViewById(R.id.chart_header_normal);
        this.chartHeaderPoint = this.findViewById(R.id.chart_header_point);
        this.chartHeaderRange = this.findViewById(R.id.chart_header_range);
        this.plotView = (PlotView)this.findViewById(R.id.plot_view);
        this.selectChartBtn = this.findViewById(R.id.select_chart_btn);

        // register for chart events
        this.plotView.setDrawExtras(true);
        // This view receives the plot's selection and mode callbacks, which drive the headers.
        this.plotView.setListener(this);

        // on "select chart" click event
        this.selectChartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChartType();
            }
        });

    }

    /**
     * Sets chart to show
     * @param chart A chart to show
     */
    public void setChart(Chart chart) {
        this.chart = chart;

        // hide refresh button
        this.hideRefreshButton();

        // update
        this.nameTxt.setText(chart == null || chart.rating == null ? null : chart.rating.shortName);
        this.plotView.setChart(chart);

        // next update chart mode
        this.plotView.setMode(PlotView.PlotMode.NORMAL);

        // try to refresh chart resources
        if (chart != null && chart.values == null) {
            // Details are fetched only when values are missing. A chart that already has values is
            // shown without a request.
            this.refreshContent();
        }
    }

    /**
     * Range mode setup on selection change
     * @param selection Current selection
     */
    private void setRangeSelection(float selection[]) {
        // get target fields
        TextView fromTime = (TextView)this.chartHeaderRange.findViewById(R.id.fromTime);
        ValueTextView change2 = (ValueTextView)this.chartHeaderRange.findViewById(R.id.change2);
        TextView toTime = (TextView)this.chartHeaderRange.findViewById(R.id.toTime);

        // get points values
        float firstPointValue = this.chart.values.get(this.plotView.getIndex(selection[0])).k;
        float secondPointValue = this.chart.values.get(this.plotView.getIndex(selection[1])).k;
        // The timestamp is in seconds.
        Date firstDate = new Date(this.chart.values.get(this.plotView.getIndex(selection[0])).ts * 1000);
        // This time-only text stays only for chart types the switch below doesn't list. Listed
        // types overwrite it.
        fromTime.setText(String.format("%d:%02d", firstDate.getHours(), firstDate.getMinutes()));
        // This is the percent change from the first selected point to the second. For example, 200
        // to 210 gives 100 * 10 / 200 = 5.0. A zero first value gives Infinity or NaN in float
        // division rather than throwing.
        float change = (100 * (secondPointValue - firstPointValue)) / firstPointValue;
        change2.setValue(change, 2);
        Date secondDate = new Date(this.chart.values.get(this.plotView.getIndex(selection[1])).ts * 1000);
        toTime.setText(String.format("%d:%02d", secondDate.getHours(), secondDate.getMinutes()));

        // day names start with Monday, Date.getDay() starts with Sunday
        String days[] = {"Pn.", "Wt.", "Śr.", "Czw.", "Pt.", "Sob.", "Nd."};
        switch (this.plotView.getType()) {
            case CHART_1_DAY:
            case CHART_1_DAY_EX:
                fromTime.setText(String.format("%d:%02d", firstDate.getHours(), firstDate.getMinutes()));
                toTime.setText(String.format("%d:%02d", secondDate.getHours(), secondDate.getMinutes()));
                break;
            case CHART_5_DAYS:
                // (getDay() + 6) % 7 shifts Sunday-based indices to Monday-based ones. Sunday 0
                // becomes 6 ("Nd.") and Monday 1 becomes 0 ("Pn.").
                fromTime.setText(String.format("%s %02d.%02d", days[(firstDate.getDay() + 6) % 7], firstDate.getHours(), firstDate.getMinutes()));
                toTime.setText(String.format("%s %02d.%02d", days[(secondDate.getDay() + 6) % 7], secondDate.getHours(), secondDate.getMinutes()));
                break;
            case CHART_1_MONTH:
            case CHART_3_MONTHS:
            case CHART_6_MONTHS:
            case CHART_1_YEAR:
            case CHART_2_YEARS:
                // getMonth() is zero-based, hence the + 1. The text reads weekday, day and month,
                // for example "Pt. 05.03".
                fromTime.setText(String.format("%s %02d.%02d", days[(firstDate.getDay() + 6) % 7], firstDate.getDate(), firstDate.getMonth() + 1));
                toTime.setText(String.format("%s %02d.%02d", days[(secondDate.getDay() + 6) % 7], secondDate.getDate(), secondDate.getMonth() + 1));
                break;
        }
    }

    /**
     * Occurs when plot selection changed on chart
     * @param selection Current selection
     */
    @Override
    public void onSelectionChanged(float selection[]) {

        // check data
        if (this.chart == null || this.chart.values == null || this.chart.values.isEmpty()) {
            return;
        }

        // on current mode
        switch (this.plotView.getMode()) {
            case NORMAL: {
                // get target fields
                ValueTextView currentValueTxt = (ValueTextView)this.chartHeaderNormal.findViewById(R.id.currentValue);
                ValueTextView changeValueTxt = (ValueTextView)this.chartHeaderNormal.findViewById(R.id.change);

                // calculate change
                float currentValue = this.chart.values.get(this.chart.values.size() - 1).k;
                currentValueTxt.setValue(currentValue, this.chart.rating.precision);
                float change = (100 * (currentValue - this.chart.profiles.get(0).kOdn)) / this.chart.profiles.get(0).kOdn;
                changeValueTxt.setValue(change, 2);
                break;
            }
            case POINT: {

                // get target fields
                TextView time = (TextView)this.chartHeaderPoint.findViewById(R.id.time);
                ValueTextView exchange = (ValueTextView)this.chartHeaderPoint.findViewById(R.id.exchange);
                ValueTextView sales = (ValueTextView)this.chartHeaderPoint.findViewById(R.id.sales);
                // Point mode reads only the first selection entry. Range mode reads the first two.
                Date date = new Date(this.chart.values.get(this.plotView.getIndex(selection[0])).ts * 1000);

                // day names start with Monday, Date.getDay() starts with Sunday
                String[] days = {"Pn.", "Wt.", "Śr.", "Czw.", "Pt.", "Sob.", "Nd."};
                switch (this.plotView.getType()) {
                    case CHART_1_DAY:
                    case CHART_1_DAY_EX:
                        time.setText(String.format("%d:%02d", date.getHours(), date.getMinutes()));
                        break;
                    case CHART_5_DAYS:
                        time.setText(String.format("%s %02d.%02d", days[(date.getDay() + 6) % 7], date.getHours(), date.getMinutes()));
                        break;
                    case CHART_1_MONTH:
                    case CHART_3_MONTHS:
                    case CHART_6_MONTHS:
                    case CHART_1_YEAR:
                    case CHART_2_YEARS:
                        time.setText(String.format("%s %02d.%02d", days[(date.getDay() + 6) % 7], date.getDate(), date.getMonth() + 1));
                        break;
                }
                exchange.setValue(this.chart.values.get(this.plotView.getIndex(selection[0])).k, this.chart.rating.precision);
                sales.setValue(this.chart.values.get(this.plotView.getIndex(selection[0])).o, this.chart.rating.precision);
                break;
            }
            case RANGE: {
                this.setRangeSelection(selection);
                break;
            }
        }

    }

    /**
     * Occurs when plot mode changed
     * @param mode Current plot mode
     */
    @Override
    public void onPlotModeChanged(PlotView.PlotMode mode) {

        // hide all headers, show suitable
        this.chartHeaderNormal.setVisibility(mode == PlotView.PlotMode.NORMAL ? VISIBLE : GONE);
        this.chartHeaderPoint.setVisibility(mode == PlotView.PlotMode.POINT ? VISIBLE : GONE);
        this.chartHeaderRange.setVisibility(mode == PlotView.PlotMode.RANGE ? VISIBLE : GONE);

    }

    /**
     * Returns string describes chart type
     * @param type Chart type
     * @return String describes chart type
     */
    private String getChartTypeString(ChartType type) {
        switch (type) {
            case CHART_1_DAY: return this.getResources().getString(R.string.one_day);
            case CHART_1_DAY_EX: return this.getResources().getString(R.string.one_day_ext);
            case CHART_5_DAYS: return this.getResources().getString(R.string.five_days);
            case CHART_1_MONTH: return this.getResources().getString(R.string.one_month);
            case CHART_3_MONTHS: return this.getResources().getString(R.string.three_months);
            case CHART_6_MONTHS: return this.getResources().getString(R.string.six_months);
            case CHART_1_YEAR: return this.getResources().getString(R.string.one_year);
            case CHART_2_YEARS: return this.getResources().getString(R.string.two_years);
        }
        // This is reached only for a type not listed above, and the dialog then gets a null item.
        return null;
    }

    /**
     * Shows dialog to choose chart type
     */
    private void selectChartType() {

        // skip if null
        if (this.chart == null) {
            // The dialog lists types from the current chart's rating, so there is nothing to offer
            // without a chart.
            return;
        }

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(R.string.chart);

        List<String> types = new ArrayList<String>();
        // With no chart list on the rating, the dialog shows only the current type as a single
        // entry, and clicking it changes nothing.
        if (this.chart.rating == null || this.chart.rating.charts == null || this.chart.rating.charts.isEmpty()) {
            types.add(this.getChartTypeString(this.chart.type));
        } else {
            for (Chart ch : this.chart.rating.charts) {
                types.add(this.getChartTypeString(ch.type));
            }
        }

        // Items are built in the same order as rating.charts, so the clicked index maps directly
        // to a chart in that list.
        String[] items = new String[types.size()];
        types.toArray(items);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // set chart
                if (ChartView.this.chart.rating != null && ChartView.this.chart.rating.charts != null && !ChartView.this.chart.rating.charts.isEmpty()) {
                    // setChart resets the plot to normal mode and fetches details when the chosen
                    // chart has no values yet.
                    ChartView.this.setChart(ChartView.this.chart.rating.charts.get(which));
                }
            }
        });
        builder.create().show();

    }

    /**
     * Forces chart resources refresh
     */
    @Override
    public void refreshContent() {
        this.refreshChart();
    }

    /**
     * Refreshes chart resources
     */
    private void refreshChart() {

        // actually refresh
        AsyncTask<Chart, Object, Chart> task = new AsyncTask<Chart, Object, Chart>() {
            // the chart fetched; another may be chosen before the fetch ends
            private final Chart requested = ChartView.this.chart;
            // refresh before
            protected void onPreExecute() {
                ChartView.this.showLoadingIndicator(false);
            }
            // refesh
            protected Chart doInBackground(Chart... params) {
                // This stays null when the fetch throws, which sends onPostExecute down the
                // failure path.
                Chart response = null;
                try {
                    // actually refresh
                    response = Data.getChartDetails(params[0]);
                } catch (Exception ex) {
                    ChartView.this.logException(ex);
                }
                return response;
            }
            // refresh completed
            protected void onPostExecute(Chart response) {
                // hide loading indicator
                ChartView.this.hideLoadingIndicator();

                // check response
                if (response == null) {
                    ChartView.this.showMessage(-1, R.string.chart_refresh_failed, false);
                    // show refresh button
                    ChartView.this.showRefreshButton();
                }
                else if (ChartView.this.chart == requested) {
                    // set chart, unless another was chosen meanwhile
                    ChartView.this.setChart(response);
                }
            }
        };
        // The chart current at call time is fetched. A later setChart does not cancel this task, but
        // its result is then dropped.
        task.execute(this.chart);

    }

    /**
     * Releases unused memory
     */
    public void releaseCache() {
        this.plotView.destroyCache();
    }

}
