package pl.evsavia.data;

/**
 * Single offer object. 
 *
 */
public class Offer {
	/** Type of offer */
	public OfferType type;
	/** Value of unit price limit */
	public String priceLimit;
	/** Volume of offer */
	public int volume;
	/** Number of orders */
	public int orderCount;
	/** Rating value */
	public Rating rating;
}
