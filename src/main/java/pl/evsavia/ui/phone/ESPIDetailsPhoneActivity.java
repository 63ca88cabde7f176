/*
 * Shows the details of the ESPI object passed to this activity inside an action bar decoration;
 * the passed object must be an ESPI or the cast throws.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.ESPI;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.ESPIDetailsView;

public class ESPIDetailsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ESPI espi = (ESPI) getPassedObject();
		ESPIDetailsView espiView = new ESPIDetailsView(this);
		espiView.setESPI(espi);
		setContentView(new ActionBarDecorView(espiView));
	}
}
