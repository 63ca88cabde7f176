package pl.evsavia.data;

/**
 * Types of alerts.
 *
 */
public enum AlertType {
	/** Alert is activated when value is above given value */
	ALERT_VALUE_ABOVE,
	/** Alert is activated when value is below given value */
	ALERT_VALUE_BELOW,
	/** Alert is activated when percentage change is above given percentage value */
	ALERT_PERC_CHANGE_ABOVE,
	/** Alert is activated when percentage change is below given percentage value */
	ALERT_PERC_CHANGE_BELOW,
	/** ESPI alert */
	ALERT_ESPI,
	/** EBI alert */
	ALERT_EBI,
}
