package pl.evsavia.data;

/**
 * Holds notifications preferences.
 *
 */
public class Options {
	/** User's notification signature */
	public String signature;
	/** News push notifications enabled */
	public boolean newsPush;
	/** News email notifications enabled */
	public boolean newsPushEmail;
	/** Alert push notifications enabled */
	public boolean alertsPush;
	/** Alerts email notifications enabled */
	public boolean alertsPushEmail;
	/** Ratings refresh rate */
	public int ratingsRefresh;
	/** Has online access flag */
	public boolean hasOnlineAccess;
	/** Is online flag */
	public boolean isOnline;
	/** User's email */
	public String email;
	/** User's new password */
	public String newPassword;
}
