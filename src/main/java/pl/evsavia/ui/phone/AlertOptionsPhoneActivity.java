/*
 * Shows the options screen for the Alert passed to this activity inside an action bar; unlike some
 * sibling screens it does not call refreshContent first.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.Alert;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.AlertOptionsView;

public class AlertOptionsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Alert alert = (Alert) getPassedObject();
		AlertOptionsView alertOptions = new AlertOptionsView(this);
		alertOptions.setAlert(alert);
		setContentView(new ActionBarDecorView(alertOptions));
	}
}
