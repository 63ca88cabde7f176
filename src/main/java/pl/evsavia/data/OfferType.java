package pl.evsavia.data;

/**
 * Types of offers.
 *
 */
public enum OfferType {
	/** Normal offer */
	OFFER_NORMAL,
	/** Offer PCR0 */
	OFFER_PCR0,
	/** Offer PCR */ 
	OFFER_PCR,
	/** Offer PKC */
	OFFER_PKC;
}
