/*
 * Shows the welcome view in a tablet activity; showMain finishes this activity before delegating
 * to the base showMain.
 */
package pl.evsavia.ui.tablet;

import android.os.Bundle;

import pl.evsavia.ui.WelcomeView;

public class WelcomeTabletActivity extends TabletActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(new WelcomeView(this));
	}
	
	@Override
	public void showMain() {
		finish();
		
		super.showMain();
	}
}
