package pl.evsavia.data;

import java.util.Date;

/**
 * Single ESPI object.
 *
 */
public class ESPI {
	/** Id */
	public int id;
	/** Name of ESPI */
	public String name;
	/** Short name of ESPI */
	public String shortName;
	/** Title of ESPI */
	public String title;
	/** More info about ESPI */ 
	public String details;
	/** Time of update */
	public Date date;
	/** Current value */
	public float currentValue;
	/** Current value percent change */
	public float changePercent;
	/** Current value point change */
	public float changePoint;
	/** Current trading value */
	public float currentValueTko;
	/** Unit of values */
	public String unit;
	/** ESPI's rating */
	public Rating rating;
}
