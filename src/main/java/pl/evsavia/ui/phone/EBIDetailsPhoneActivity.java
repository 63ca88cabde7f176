/*
 * Shows the details of the EBI object passed to this activity inside an action bar decoration; the
 * passed object must be an EBI or the cast throws.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.EBI;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.EBIDetailsView;

public class EBIDetailsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBI ebi = (EBI) getPassedObject();
		EBIDetailsView ebiView = new EBIDetailsView(this);
		ebiView.setEBI(ebi);
		setContentView(new ActionBarDecorView(ebiView));
	}
}
