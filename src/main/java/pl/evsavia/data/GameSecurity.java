/*
 * Mutable holder for one game position: current quote figures, totals across all units held, the
 * owning GameWallet, the linked Rating and a pair of GameTransaction lists. GameTransaction points
 * back here, so the objects form a cycle.
 */
package pl.evsavia.data;

import android.util.Pair;

import java.util.List;

/**
 * Represents GPW instrument in game.
 *
 */
public class GameSecurity {
	public float currentValue;
	public float currentChangePercent;
	public float currentChangeValue;
	public float allSecuritiesValue;
	public float allSecuritiesAverageBuyPrice;
	public float allSecuritiesChangePercent;
	public float allSecuritiesChangeValue;
	public float allSecuritiesDailyChangeValue;
	public int allSecuritiesCount;
	public GameWallet wallet;
	public String unit;
	public Rating rating;
	public float datumValue;
	public Pair<List<GameTransaction>, List<GameTransaction>> transactions;
}
