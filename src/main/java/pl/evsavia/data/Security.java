/*
 * Mutable holder for one position in a Wallet: current quote figures, totals across all units held
 * and the linked Rating. It keeps a plain Transaction list, and each Transaction links back here.
 */
package pl.evsavia.data;

import java.util.List;

/**
 * Represents GPW instrument in user's wallet.
 *
 */
public class Security {
	public float currentValue;
	public float currentChangePercent;
	public float currentChangeValue;
	public float allSecuritiesValue;
	public float allSecuritiesAverageBuyPrice;
	public float allSecuritiesChangePercent;
	public float allSecuritiesChangeValue;
	public float allSecuritiesDailyChangeValue;
	public int allSecuritiesCount;
	public Wallet wallet;
	public String unit;
	public Rating rating;
	public float datumValue;
	public List<Transaction> transactions;
}
