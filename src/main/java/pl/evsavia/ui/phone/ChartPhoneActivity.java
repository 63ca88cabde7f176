/*
 * Shows the passed Chart full screen, without the action bar wrapper the other phone screens use.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.Chart;
import pl.evsavia.ui.ChartView;

public class ChartPhoneActivity extends PhoneActivity {

	private ChartView chartView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Chart chart = (Chart) getPassedObject();
		chartView = new ChartView(this);
		chartView.setChart(chart);
		setContentView(chartView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Frees the chart's cache every time the screen is paused.
		chartView.releaseCache();
	}
}
