package pl.evsavia.data;

/**
 * Types of ads
 *
 */
public enum AdType {
	/** Ad type: URL */
	AD_TYPE_URL,
	/** Ad type: video stream */
	AD_TYPE_VIDEO,
	/** Ad type: none */
	AD_TYPE_NONE,
}
