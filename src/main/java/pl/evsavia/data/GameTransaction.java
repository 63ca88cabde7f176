/*
 * One game order on a GameSecurity, with price, unit count, sum, commission, limit price and
 * deletion date; security links back to its owner.
 */
package pl.evsavia.data;

import java.util.Date;

/**
 * Single transaction object for game instrument.
 *
 */
public class GameTransaction {
	public GameSecurity security;
	public int id;
	public Date transactionDate;
	public float unitPrice;
	public int numberOfValues;
	public float sumValue;
	public float commision;
	public boolean pkc;
	public float priceLimit;
	public Date deletedDate;
}
