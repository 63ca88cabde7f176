/*
 * Opens the options screen under an action bar, refreshing its content before it is shown.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.OptionsView;

public class OptionsPhoneActivity extends PhoneActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OptionsView options = new OptionsView(this);
		options.refreshContent();
		setContentView(new ActionBarDecorView(options));
	}
}
