package pl.evsavia.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * Helper class for date formatting.
 *
 */
public class DateFormat {
	
	/**
	 * All formatters below share this locale.
	 */
	private static Locale POLISH = new Locale("pl", "pl_PL"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * SimpleDateFormat keeps mutable state, so these shared instances must not be used by several
	 * threads at once.
	 */
	public static final SimpleDateFormat dayDateFormatter = new SimpleDateFormat("dd.MM.yyyy", POLISH); //$NON-NLS-1$
	public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm dd.MM.yyyy", POLISH); //$NON-NLS-1$
	public static final SimpleDateFormat hourFormatter = new SimpleDateFormat("HH:mm", POLISH); //$NON-NLS-1$

	/**
	 * Utility method that wraps data formatting, checks for null and throws exception if not valid.
	 * @param input date to format
	 * @return String representing date formatted with simple format "HH:mm dd.MM.yyyy"
	 * @throws JSONException
	 */
	public static String getDate(Date input) throws JSONException {
		// Null becomes a JSONException so serializing callers handle it like any other JSON error;
		// for example, 9:05 on 3 March 2014 gives "09:05 03.03.2014".
		if (input == null) {
			throw new JSONException("Can't parse null date"); //$NON-NLS-1$
		}
		return dateFormatter.format(input);
	}

	/**
	 * Utility method that wraps data formatting, checks for null and throws exception if not valid.
	 * @param input date to format
	 * @return String representing date formatted with simple format "dd.MM.yyyy"
	 * @throws JSONException
	 */
	public static String getDayDate(Date input) throws JSONException {
		// Same null rule; a date gives day precision only, such as "03.03.2014".
		if (input == null) {
			throw new JSONException("Can't parse null date"); //$NON-NLS-1$
		}
		return dayDateFormatter.format(input);
	}
}
