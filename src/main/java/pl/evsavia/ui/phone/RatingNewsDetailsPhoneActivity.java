/*
 * Shows one rating news item as a full activity: onCreate casts the object passed by the previous
 * screen to RatingNews and sets it on a view wrapped in the action bar decoration.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.RatingNews;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.RatingNewsDetailsView;

public class RatingNewsDetailsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RatingNews ratingNews = (RatingNews)getPassedObject();
		RatingNewsDetailsView ratingNewsView = new RatingNewsDetailsView(this);
		ratingNewsView.setRatingNews(ratingNews);
		setContentView(new ActionBarDecorView(ratingNewsView));
	}
}
