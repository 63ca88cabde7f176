package pl.evsavia.data;

import java.util.Date;

/**
 * Single alert object. 
 *
 */
public class Alert {
	/** Id */
	public int id;
	/** Type */
	public AlertType type;
	/** Value to compare with */ 
	public float value;
	/** Current value from server */
	public float lastValue;
	/** Base of value to compare with */ 
	public float baseValue;
	/** Alert date */
	public Date date;
	/** Email notification flag */
	public boolean emailNotification;
	/** Title of ESPI/EBI */
	public String text;
	/** Alert's rating */
	public Rating rating;
}
