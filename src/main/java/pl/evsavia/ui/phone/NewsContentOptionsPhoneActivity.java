/*
 * Shows the news content options screen under an action bar, refreshing its content first; unlike
 * most sibling screens it needs no passed object.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.NewsContentOptionsView;

public class NewsContentOptionsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NewsContentOptionsView newsOptionsView = new NewsContentOptionsView(this);
		newsOptionsView.refreshContent();
		setContentView(new ActionBarDecorView(newsOptionsView));
	}
}
