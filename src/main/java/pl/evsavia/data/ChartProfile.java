package pl.evsavia.data;

import java.util.Date;

/**
 * Profile object showing changes in long and short term trends in indexes.
 *
 */
public class ChartProfile {
	/** Name */
	public String name;
	/** Short name */
	public String shortName;
	/** First day represented in the time frame */
	public Date startDay;
	/** Last day represented in the time frame */
	public Date endDay;
	/** Corelation indicator for full day */
	public float cPcl;
	/** Corelation indicator for start day */
	public float k;
	/** Corelation indicator for end day */
	public float kOdn;
	/** Spread */
	public String t;
}
