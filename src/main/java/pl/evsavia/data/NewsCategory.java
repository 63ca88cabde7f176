package pl.evsavia.data;

import android.net.Uri;

import java.util.List;

/**
 * Single news category object.
 *
 */
public class NewsCategory {
	/** Id */
	public int id;
	/** Category name */
	public String name;
	/** Category list of news articles */
	public List<News> news;
	/** 'Category enabled' flag */
	public boolean enabled;
	/** Uri for epub version */
	public Uri epub;
	
	/**
	 * Identity is the id alone, so categories with equal ids are equal whatever their name, news
	 * or enabled state. The id must not change while the object is a hash key.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public boolean equals(Object o) {
		return o == this || (o instanceof NewsCategory && ((NewsCategory)o).id == this.id);
	}
}
