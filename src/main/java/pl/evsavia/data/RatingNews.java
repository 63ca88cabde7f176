package pl.evsavia.data;

import java.util.Date;

/**
 * Dedicated news object for rating. 
 *
 */
public class RatingNews {
	/** Id */
	public int id;
	/** Title */
	public String title;
	/** Lead */
	public String lead;
	/** More info */
	public String details;
	/** Date updated */
	public Date date;
	/** Rating */
	public Rating rating;
}
