/*
 * Builds the add-rating-to-category screen from the Rating handed to this activity, refreshing its
 * content before showing it under an action bar.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.Rating;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.AddRatingToCategoryView;

public class AddRatingToCategoryPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The passed object must be a Rating, or this cast throws.
		Rating rating = (Rating) getPassedObject();
		AddRatingToCategoryView addRating = new AddRatingToCategoryView(this);
		addRating.setRating(rating);
		addRating.refreshContent();
		setContentView(new ActionBarDecorView(addRating));
	}
}
