/*
 * Maps one stored rating row and converts between it and Rating. The primary key id is a position
 * given by the caller, separate from ratingId. Only the category's id survives the round trip;
 * other category fields are not stored.
 */
package pl.evsavia.data.persistence;

import com.j256.ormlite.field.DatabaseField;

import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingsCategory;

public class RatingDaoItem  {
	
	/**
	 * This value is the caller-supplied row key, not the rating's own id.
	 */
	@DatabaseField(id=true)
	public int id;
	
	@DatabaseField
	public int ratingId;

	@DatabaseField
	public int categoryId;

	@DatabaseField
	public int classificationType;

	@DatabaseField
	public String name;

	@DatabaseField
	public String shortName;

	@DatabaseField
	public String longName;
	
	public static Rating toRating(RatingDaoItem item) {
		Rating rating = new Rating();
		rating.id = item.ratingId;
		// A fresh category is built holding only the stored id.
		rating.category = new RatingsCategory();
		rating.category.id = item.categoryId;
		rating.name = item.name;
		rating.shortName = item.shortName;
		rating.longName = item.longName;
		rating.classificationType = item.classificationType;
		return rating;
	}

	public static RatingDaoItem fromRating(Rating rating, int id) {
		RatingDaoItem item = new RatingDaoItem();
		item.id = id;
		item.ratingId = rating.id;
		// rating.category must be non-null, since its id is read directly.
		item.categoryId = rating.category.id;
		item.name = rating.name;
		item.shortName = rating.shortName;
		item.longName = rating.longName;
		
		item.classificationType = rating.classificationType;
		return item;
	}
	
	

}
