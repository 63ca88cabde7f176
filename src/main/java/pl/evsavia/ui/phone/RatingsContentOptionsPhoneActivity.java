/*
 * Shows the ratings content options as their own activity; refreshContent is called once, before
 * the view is wrapped in the action bar decoration and set as content.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.RatingsContentOptionsView;

public class RatingsContentOptionsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RatingsContentOptionsView ratingsOptionsView = new RatingsContentOptionsView(this);
		ratingsOptionsView.refreshContent();
		setContentView(new ActionBarDecorView(ratingsOptionsView));
	}
}
