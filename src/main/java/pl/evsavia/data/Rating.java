package pl.evsavia.data;

import android.util.Pair;

import java.util.Date;
import java.util.List;

/**
 * Single rating object.
 *
 */
public class Rating {
	/** Id */
	public int id;
	/** Rating / asset name */
	public String name;
	/** Alternative short name of asset */
	public String shortName;
	/** Alternative long name of asset */
	public String longName;
	/** Category */
	public RatingsCategory category;
	/** Alerts list */
	public List<Alert> alerts;
	/** Number of decimal places to show */
	public int precision;
	/** Unit of values */
	public String currency;
	/** Type of rating classification  */
	public int classificationType;
	/** Current value */
	public float value;
	/** Current day value */
	public float datumValue;
	/** Current value percent change to datum */
	public float changePercentage;
	/** Current value point change datum */
	public float changePoint;
	/** Current day open value */
	public float openValue;
	/** Current day max value */
	public float maxValue;
	/** Current day min value */
	public float minValue;
	/** Current year max value */
	public float maxYearValue;
	/** Current year min value */
	public float minYearValue;
	/** Current day transaction volume */
	public float dealVolume;
	/** Current day deal value */
	public float dealValue;
	/** Source market name */
	public String marketName;
	/** Source segment name */
	public String segmentName;
	/** Source sector name */
	public String sectorName;
	/** Source segment value */
	public String segmentValue;
	/** Asset type name */
	public String typeName;
	/** Asset kind name */
	public String kindName;
	/** List of charts */
	public List<Chart> charts;
	/** Pair of buy and sell offers lists */
	public Pair<List<Offer>, List<Offer>> offers;
	/** List of news items */
	public List<RatingNews> news;
	/** List of EBIs */
	public List<EBI> ebis;
	/** List of ESPIs */
	public List<ESPI> espis;
	/** Last trading date */
	public Date date;
	/** Length of period */
	public int lop;
	/** 'Full details' flag */
	public boolean fullDetails;
}
