/*
 * Welcome screen activity; moving to the main screen finishes it first, so it does not remain
 * beneath the main activity.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.WelcomeView;

public class WelcomePhoneActivity extends PhoneActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ActionBarDecorView(new WelcomeView(this)));
	}
	
	@Override
	public void showMain() {
		finish();
		super.showMain();
	}
	
}
