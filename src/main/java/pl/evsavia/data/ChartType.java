package pl.evsavia.data;

/**
 * Types of charts.
 *
 */
public enum ChartType {
	/** Chart based on 1-day time frame */
	CHART_1_DAY,
	/** Extended chart based on 1-day time frame */
	CHART_1_DAY_EX,
	/** Chart based on 5-days time frame */
	CHART_5_DAYS,
	/** Chart based on 1-month time frame */
	CHART_1_MONTH,
	/** Chart based on 3-months time frame */
	CHART_3_MONTHS,
	/** Chart based on 6-months time frame */
	CHART_6_MONTHS,
	/** Chart based on 1-year time frame */
	CHART_1_YEAR,
	/** Chart based on 2-years time frame */
	CHART_2_YEARS;
}
