package pl.evsavia.data;

import java.util.List;

/**
 * Single rating category object.
 *
 */
public class RatingsCategory {
	/** Id */
	public int id;
	/** OId */ 
	public int oid;
	/** Category enabled flag */
	public boolean enabled;
	/** Category synchronized system flag */
	public boolean system;
	/** Category name */
	public String name;
	/** List of ratings for this category */
	public List<Rating> ratings;
	
	/**
	 * Prints only the scalar fields; the ratings list is left out. The result ends with a newline
	 * so consecutive categories print one per line.
	 */
	@Override
	public String toString() {
		return new StringBuilder("RatingsCategory [id=") //$NON-NLS-1$
				.append(id).append(", oid=") //$NON-NLS-1$
				.append(oid).append(", enabled=") //$NON-NLS-1$
				.append(enabled).append(", system=") //$NON-NLS-1$
				.append(system).append(", name=") //$NON-NLS-1$
				.append(name).append("]\n") //$NON-NLS-1$
				.toString();
	}
}
