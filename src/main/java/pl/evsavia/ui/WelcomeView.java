/*
 * Shows the start screen from the welcome layout. Its two buttons only forward clicks to the
 * owning activity's showLoginForm and showRegisterForm, and the view keeps no state of its own.
 */
package pl.evsavia.ui;

import android.view.View;

import pl.evsavia.R;

public class WelcomeView extends AbstractBaseView {

	public WelcomeView(final AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.welcome, this);
		final View loginBtn = findViewById(R.id.login_btn);
		final View registerBtn = findViewById(R.id.register_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showLoginForm();
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showRegisterForm();
			}
		});
	}

	/**
	 * The welcome screen's action bar always shows the app name.
	 */
	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.app_name);
	}
}
