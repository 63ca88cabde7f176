package pl.evsavia.data;

import java.util.Date;
import java.util.List;

/**
 * Represent user session in the game. Wallet contains list of instruments.
 *
 */
public class GameWallet {
	/**
	 * Game counterpart of Wallet. It adds positionInRank and lacks the commission totals.
	 */
	public int id;
	/** basic data */
	public String title;
	public String currency;
	public float totalValue;
	public float allPeriodChangePercent;
	public float dailyChangePercent;
	public float dailyChangeValue;
	public float yearChangePercent;
	public float returnOfInvestment;
	public float cashValue;
	public float costsOfBuying;
	public float allSecuritiesValue;
	public float lossOrProfitValue;
	public float bestSecurityValue;
	public String bestSecurityShortName;
	public float worstSecurityValue;
	public String worstSecurityShortName;
	public Date creationDate;
	public int positionInRank;
	/** set of securities */
	public List<GameSecurity> securities;
	/**
	 * Set only when the detailed variant is loaded; otherwise securities and the detail values may
	 * be absent.
	 */
	public boolean fullDetails;
}
