package pl.evsavia.data;

import java.util.Date;

/**
 * Single EBI object.
 *
 */
public class EBI {
	/** Id */
	public int id;
	/** Name */
	public String name;
	/** Short name */
	public String shortName;
	/** Title */ 
	public String title;
	/** More info */
	public String details;
	/** Time of update */
	public Date date;
	/** Current value */
	public float currentValue;
	/** Current percent change */
	public float changePercent;
	/** Current nominal change */
	public float changePoint;
	/** Current trading value */
	public float currentValueTko;
	/** Unit of values */
	public String unit;
	/** EBI's rating */
	public Rating rating;
}
