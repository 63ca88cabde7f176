package pl.evsavia.data;

import android.net.Uri;

import java.util.Date;

/**
 * Single news object.
 *
 */
public class News {
	/** Id */
	public int id;
	/** Category */ 
	public NewsCategory category;
	/** Thumbnail image uri */
	public Uri thumbnail;
	/** Shared link uri */
	public Uri shareLink;
	public String title;
	public String text;
	public String serviceId;
	/** Date added */
	public Date date;
	/** Read flag */
	public boolean read;
	/**
	 * type, uuid and epub have no doc comments; epub is a Uri like thumbnail and shareLink.
	 */
	public String type;
	public String uuid;
	public Uri epub;
}
