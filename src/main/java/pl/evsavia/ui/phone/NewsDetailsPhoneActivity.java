/*
 * Shows the News object passed to this activity in a details view wrapped in an action bar.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.News;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.NewsDetailsView;

public class NewsDetailsPhoneActivity extends PhoneActivity {

	private NewsDetailsView newsView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		News news = (News) getPassedObject();
		newsView = new NewsDetailsView(this);
		newsView.setNews(news);
		setContentView(new ActionBarDecorView(newsView));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    // The view's ePub display is destroyed after the default back handling has run.
	    newsView.destroyEPubView();
	}
	
}
