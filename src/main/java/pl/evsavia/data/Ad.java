package pl.evsavia.data;

import android.net.Uri;

/**
 * Single ad object.
 *
 */
public class Ad {
	/** Type */
	public AdType type;
	/** Image URI */
	public Uri imgUri;
	/** Delay */
	public int delay;
	/** "Close" flag */
	public boolean close;
	/** Link URI */
	public Uri link;
}
