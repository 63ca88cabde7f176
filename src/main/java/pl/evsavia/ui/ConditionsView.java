/*
 * Static screen that inflates the conditions layout into itself and titles the action bar with the
 * conditions string.
 */
package pl.evsavia.ui;

import pl.evsavia.R;

public class ConditionsView extends AbstractBaseView {

	public ConditionsView(AbstractBaseActivity activity) {
		super(activity);

		activity.getLayoutInflater().inflate(R.layout.conditions, this);
	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.conditions);
	}

}
