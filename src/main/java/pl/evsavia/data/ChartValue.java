package pl.evsavia.data;

/**
 * Single value point of chart. 
 *
 */
public class ChartValue {
	/** Value */
	public int o;
	/** Corelation indicator for first value */
	public float kOdn;
	/** Corelation indicator for previous day close */
	public float k;
	/** Timestamp */
	public long ts;
	/** Trading time */
	public boolean tko;

	/**
	 * Multi-line debug dump used when a Chart prints its values list.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ChartValue [\n"); //$NON-NLS-1$
		sb.append("\to=");
		sb.append(o);
		sb.append(", \n\tkOdn="); //$NON-NLS-1$
		sb.append(kOdn);
		sb.append(", \n\tk="); //$NON-NLS-1$
		sb.append(k);
		sb.append(", \n\tts="); //$NON-NLS-1$
		sb.append(ts);
		sb.append(", \n\ttko="); //$NON-NLS-1$
		sb.append(tko);
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}
}
