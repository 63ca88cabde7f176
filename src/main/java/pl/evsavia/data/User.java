package pl.evsavia.data;

/**
 * Holds authentication credentials.
 *
 */
public class User {
	/** User login email */
	public String email;
	/** User password */
	public String password;
	/** User ID */
	public String id;
}
