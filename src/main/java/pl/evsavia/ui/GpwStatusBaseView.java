/*
 * Base for screens whose layout contains a gpw_session TextView. setGpwSessionStatus fills that
 * view with the formatted session date, and adds the gpw_session label in front when the status
 * flags a session.
 */
package pl.evsavia.ui;

import android.widget.TextView;

import pl.evsavia.R;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.GpwSessionStatus;

public abstract class GpwStatusBaseView extends AbstractBaseView {

	public GpwStatusBaseView(AbstractBaseActivity activity) {
		super(activity);
	}

	protected void setGpwSessionStatus(GpwSessionStatus sessionStatus) {
		final TextView sessionStatusTxt = (TextView) findViewById(R.id.gpw_session);
		// With the flag set, the text is the label, a comma and a space, then the date from
		// DateFormat.dateFormatter. Otherwise it is the date alone.
		if (sessionStatus.gpwSession) {
			final String label = getResources().getString(R.string.gpw_session);
			sessionStatusTxt.setText(label + ", "
					+ DateFormat.dateFormatter.format(sessionStatus.date));
		} else {
			sessionStatusTxt.setText(DateFormat.dateFormatter
					.format(sessionStatus.date));
		}
	}
}
