package pl.evsavia.data;

/**
 * Available statuses for game transactions.
 *
 */
public enum GameTransactionStatus {
	/** Done status */
	DONE,
	/** Pending status */
	PENDING,
	/** Rejected status */
	REJECTED;
}
