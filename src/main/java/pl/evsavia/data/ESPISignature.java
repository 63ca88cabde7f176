package pl.evsavia.data;

import java.util.Date;

/**
 * Single signature object. 
 *
 */
public class ESPISignature {
	/** Signature date */
	public Date date;
	/** Signature function */
	public String function;
	/** Signature name */
	public String name;
}
