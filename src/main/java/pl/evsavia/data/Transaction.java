/*
 * One recorded trade of a Security, with price, unit count, sum, commission, loss or profit,
 * return and deletion date.
 */
package pl.evsavia.data;

import java.util.Date;

/**
 * Represents transaction history for user's GPW instrument.
 *
 */
public class Transaction {
	public Security security;
	public int id;
	public Date transactionDate;
	public float unitPrice;
	public int numberOfValues;
	public float sumValue;
	public float commision;
	public float lossOrProfitValue;
	public float returnOfInvestment;
	public Date deletedDate;
}
