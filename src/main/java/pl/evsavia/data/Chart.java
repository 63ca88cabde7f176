package pl.evsavia.data;

import java.util.List;

/**
 * Single chart object.
 *
 */
public class Chart {
	/** Id */
	
	public int id;
	/** Type of chart period */
	public ChartType type;
	/** Unit of values */
	public String currency;
	/** Number of decimal places to show */ 
	public int precision;
	/** List of chart values */
	public List<ChartValue> values;
	/** List of chart profiles */
	public List<ChartProfile> profiles;
	/** Chart's rating */
	public Rating rating;
	
	/**
	 * Multi-line debug dump that labels currency as "unit". Rating is not printed, and values and
	 * profiles print through their own toString.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Chart [\n"); //$NON-NLS-1$
		sb.append("\tid="); //$NON-NLS-1$
		sb.append(id);
		sb.append(", \n\ttype="); //$NON-NLS-1$
		sb.append(type);
		sb.append(", \n\tunit="); //$NON-NLS-1$
		sb.append(currency);
		sb.append(", \n\tprecision="); //$NON-NLS-1$
		sb.append(precision);
		sb.append(", \n\tvalues="); //$NON-NLS-1$
		sb.append(values);
		sb.append(", \n\tprofiles="); //$NON-NLS-1$
		sb.append(profiles);
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}
}
