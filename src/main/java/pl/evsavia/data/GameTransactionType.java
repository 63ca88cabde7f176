package pl.evsavia.data;

/**
 * Each side, buy or sell, comes as a PCK order or a limit order.
 */
public enum GameTransactionType {
	/** Buy on PCK */
	BUY_PCK,
	/** Sell on PCK */
	SELL_PCK,
	/** Buy on limit */
	BUY_LIMIT,
	/** Sell on limits */
	SELL_LIMIT;
}
