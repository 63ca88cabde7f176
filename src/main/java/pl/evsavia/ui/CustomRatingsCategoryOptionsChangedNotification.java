/*
 * Notification carrying a ratings category. CustomRatingsCategoryOptionsView sends it on save,
 * with the edited category when that category is new and null otherwise.
 */
package pl.evsavia.ui;

import pl.evsavia.data.RatingsCategory;
import pl.polidea.utility.notificationcenter.Notification;

public class CustomRatingsCategoryOptionsChangedNotification implements Notification {

	public RatingsCategory newUserCategory;
	
	public CustomRatingsCategoryOptionsChangedNotification(RatingsCategory userRatingCategory) {
		newUserCategory = userRatingCategory;
	}
	
}
