/*
 * Shows a rating's chart on tablets with a header of date, value and change, plus an action menu
 * for the rating's news, ESPI, EBI, offers and chart-period choice. Picking a period goes from
 * selectChartType to setChart, which loads the chart's values in the background through
 * refreshChart when they are still null. The plot calls back onSelectionChanged, which fills the
 * header from the rating in NORMAL mode or from the selected chart points otherwise. The chart
 * field mirrors the chart held by the plot view.
 */
package pl.evsavia.ui.tablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Chart;
import pl.evsavia.data.ChartType;
import pl.evsavia.data.Data;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingClassificationType;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.ChartsView;
import pl.evsavia.ui.EBIListView;
import pl.evsavia.ui.ESPIListView;
import pl.evsavia.ui.OffersView;
import pl.evsavia.ui.RatingNewsListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.evsavia.ui.view.PlotView;

/**
 * Szczegóły waloru
 */
public class TabletRatingDetailsView extends ChartsView implements PlotView.PlotViewListener {

	/**
	 * Menu item ids handled in onActionsMenuItemSelected; id 0 is the options entry, which is
	 * passed to the superclass.
	 */
	private static final int MENU_NEWS = 1;
	private static final int MENU_ESPI = 2;
	private static final int MENU_EBI = 3;
	private static final int MENU_OFFERS = 4;
	private static final int MENU_CHART = 5;

	/**
	 * Chart whose points feed the header; setChart and setRating keep it equal to the chart given
	 * to the plot view.
	 */
	private Chart chart;
	

	public TabletRatingDetailsView(TabletActivity activity) {
		super(activity);
		
		plotView.setBackgroundDrawable(null);
		plotView.setDrawExtras(true);
		
		// Registering as listener makes the plot's selection changes update the header through
		// onSelectionChanged.
		plotView.setListener(this);
	}
	
	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.chart);
	}
	
	@Override
	public String getActionBarSubtitle() {
		return rating == null ? null : rating.name;
	}
	
	@Override
	public Menu getActionsMenu() {
		// menu
		Menu menu = new Menu(0, 0, R.string.chart);
		
		// The rating must be set before the menu is built, since its fields are read here without
		// a null check.
		int type = rating.classificationType;
		int category = rating.category.id;
		
		if (RatingClassificationType.hasNewsView(type)) menu.addMenuItem(new MenuItem(MENU_NEWS, -1, R.string.rating_news));
		if (RatingClassificationType.hasEspiView(type)) menu.addMenuItem(new MenuItem(MENU_ESPI, -1, R.string.espi));
		if (RatingClassificationType.hasEbiView(type, category)) menu.addMenuItem(new MenuItem(MENU_EBI, -1, R.string.ebi));
		if (RatingClassificationType.hasOffersView(type)) menu.addMenuItem(new MenuItem(MENU_OFFERS, -1, R.string.offers));
		menu.addMenuItem(new MenuItem(0, -1, R.string.options));
		// The chart-period item has an icon but no title, shown by the -1 text resource.
		menu.addMenuItem(new MenuItem(MENU_CHART, R.drawable.ik_zegar, -1));
		
		// return
		return menu;
	}	
	
	@Override
	public void onActionsMenuItemSelected(int itemId) {
		TabletActivity tabActivity = (TabletActivity)activity;
		switch(itemId) {
		
		case MENU_NEWS:
			RatingNewsListView news = new RatingNewsListView(activity);
			news.setRating(rating);
			tabActivity.showDialog(new ActionBarDecorView(news), 600, 500);
			break;
			
		case MENU_ESPI:
			ESPIListView espi = new ESPIListView(activity);
			espi.setRating(rating);
			tabActivity.showDialog(new ActionBarDecorView(espi), 600, 500);
			break;
			
		case MENU_EBI:
			EBIListView ebi = new EBIListView(activity);
			ebi.setRating(rating);
			tabActivity.showDialog(new ActionBarDecorView(ebi), 600, 500);
			break;
			
		case MENU_OFFERS:
			OffersView offers = new OffersView(activity);
			offers.setRating(rating);
			// Unlike the list views, the offers dialog is shown without an explicit size.
			tabActivity.showDialog(new ActionBarDecorView(offers));
			break;
			
		case MENU_CHART:
			selectChartType();
			break;
		
		case 0:
			super.onActionsMenuItemSelected(itemId);
			break;
			
		}
	}
	
	/**
	 * Maps a chart period to its display label; a type not listed here yields null.
	 */
	private String getChartTypeString(ChartType type) {
		String s = null;
		switch (type) {
		case CHART_1_DAY:
			s = getResources().getString(R.string.one_day);
			break;
		case CHART_1_DAY_EX:
			s = getResources().getString(R.string.one_day_ext);
			break;
		case CHART_5_DAYS:
			s = getResources().getString(R.string.five_days);
			break;
		case CHART_1_MONTH:
			s = getResources().getString(R.string.one_month);
			break;
		case CHART_3_MONTHS:
			s = getResources().getString(R.string.three_months);
			break;
		case CHART_6_MONTHS:
			s = getResources().getString(R.string.six_months);
			break;
		case CHART_1_YEAR:
			s = getResources().getString(R.string.one_year);
			break;
		case CHART_2_YEARS:
			s = getResources().getString(R.string.two_years);
			break;
		}
		
		return s;
	}

	private void selectChartType() {
		if (rating == null || rating.charts == null || rating.charts.isEmpty())
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.chart);
		
		// Labels are added in the same order as rating.charts, so the index the dialog returns can
		// be used directly on that list.
		List<String> types = new ArrayList<String>();
		for (Chart ch : rating.charts) {
			types.add(getChartTypeString(ch.type));
		}
		
		String[] items = new String[types.size()];
		types.toArray(items);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The checks are repeated because setRating can change the rating while the dialog
				// is open.
				if (rating != null && rating.charts != null && !rating.charts.isEmpty()) {
					setChart(rating.charts.get(which));
				}
			}
		});
		
		builder.create().show();

	}

	protected void setChart(Chart chart) {
		this.chart = chart;
		plotView.setChart(chart);
		// A newly chosen chart always starts in NORMAL mode, so no earlier point or range
		// selection is kept.
		plotView.setMode(PlotView.PlotMode.NORMAL);
		
		// A chart with null values has not been fetched yet; refreshChart loads it and calls
		// setChart again with the result.
		if (chart != null && chart.values == null)
			refreshChart();
	}

	@Override
	public void onPlotModeChanged(PlotView.PlotMode mode) {
	}

	@Override
	public void onSelectionChanged(float[] selection) {
		
		// Without a rating or chart there is nothing to show, and the cases below would fail on
		// null fields.
		if (rating == null || chart == null)
			return;
		
		Date dt1, dt2;
		float val1, val2, chg;
		
		switch (plotView.getMode()) {
		
		case NORMAL:
			dateTxt.setText(rating.date == null ? null : DateFormat.dateFormatter.format(rating.date));
			exchangeTxt.setValue(rating.value, rating.precision);
			changeTxt.setValue(rating.changePoint, rating.precision);
			changePercTxt.setValue(rating.changePercentage, 2);
			
			changeImg.setVisibility(rating == null || rating.changePoint == 0 || Float.isNaN(rating.changePoint) ? View.INVISIBLE : View.VISIBLE);
			changeImg.setImageResource(rating == null || rating.changePoint > 0 ? R.drawable.strz_notowania_male_ziel : R.drawable.strz_notowania_male_czer);
			break;
		
		case POINT:
			
			// Timestamps are in seconds, so they are multiplied by 1000L (a long, so the product
			// does not overflow int) to get Date milliseconds.
			dt1 = new Date(chart.values.get(plotView.getIndex(selection[0])).ts * 1000L);
			
			dateTxt.setText(DateFormat.dateFormatter.format(dt1));
			exchangeTxt.setValue(chart.values.get(plotView.getIndex(selection[0])).k, rating.precision);
			// A single point has no change, so NaN is passed for both change fields.
			changeTxt.setValue(Float.NaN, rating.precision);
			changePercTxt.setValue(Float.NaN, rating.precision);		
			
			changeImg.setVisibility(View.INVISIBLE);
			break;
			
		case RANGE:
			
			dt1 = new Date(chart.values.get(plotView.getIndex(selection[0])).ts * 1000L);
			dt2 = new Date(chart.values.get(plotView.getIndex(selection[1])).ts * 1000L);
		
			val1 = chart.values.get(plotView.getIndex(selection[0])).k;
			val2 = chart.values.get(plotView.getIndex(selection[1])).k;
			// Change runs from the first selected point to the second, for example values 10 and
			// 12 give chg 2 and 100 * 2 / 10 = 20 percent.
			chg = val2 - val1;
			
			dateTxt.setText(DateFormat.dateFormatter.format(dt1) + " - " + DateFormat.dateFormatter.format(dt2));
			exchangeTxt.setValue(val1, rating.precision);
			changeTxt.setValue(chg, rating.precision);
			changePercTxt.setValue(100 * chg / val1, 2);
			
			changeImg.setVisibility(chg == 0 || Float.isNaN(chg) ? View.INVISIBLE : View.VISIBLE);
			// A rise uses the green arrow and anything else the red one; the arrow is hidden when
			// there is no change.
			changeImg.setImageResource(chg > 0 ? R.drawable.strz_notowania_male_ziel : R.drawable.strz_notowania_male_czer);
			break;
		}
	}

	private void refreshChart() {
		
		if (chart == null)
			return;
		
		AsyncTask<Chart, Object, Chart> task = new AsyncTask<Chart, Object, Chart>() {

			@Override
			protected Chart doInBackground(Chart... params) {
				Chart result = null;
				
				try {
					// Any exception from the fetch is logged and turned into a null result, which
					// onPostExecute reports as a failure.
					result = Data.getChartDetails(params[0]);
				} catch (Exception ex) {
					logException(ex);
					result = null;
				}
				
				return result;
			}

			@Override
			protected void onPreExecute() {
				showLoadingIndicator(false);
			}

			@Override
			protected void onPostExecute(Chart ch) {
				
				hideLoadingIndicator();
				
				if (ch == null) {
					// On failure the current chart stays set, and the refresh button lets the user
					// try again.
					showMessage(-1, R.string.chart_refresh_failed, false);
					showRefreshButton();
				}
				else {
					setChart(ch);
				}
			}

		};
		
		task.execute(chart);
	}

	@Override
	public void setRating(Rating rating) {
		super.setRating(rating);
		
		// The superclass may have given the plot view a chart, so the field is synced with it.
		chart = plotView.getChart();
	}
	
	
}
