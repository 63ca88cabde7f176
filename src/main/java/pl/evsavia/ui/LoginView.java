/*
 * Login form. The login button sends the typed email and password to Data.loginUser on a
 * background thread and, on success, switches the activity to its main screen. The cancel button
 * goes back, the forgotten-password button opens the reset form, and a check box toggles whether
 * the password is readable.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;

public class LoginView extends AbstractBaseView {

	private final EditText emailEdit;
	private final EditText passwordEdit;

	public LoginView(final AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.login, this);

		emailEdit = (EditText) findViewById(R.id.email_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		final View loginBtn = findViewById(R.id.login_btn);
		final View cancelBtn = findViewById(R.id.cancel_btn);
		final CheckBox showPasswordCheck = (CheckBox) findViewById(R.id.show_password_check);
		final View forgetButton = findViewById(R.id.forget_password_btn);

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		showPasswordCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// setInputType replaces the whole type. The text class must therefore be
						// combined with whichever password variation is chosen, or the field would
						// lose its text class.
						int inputType = InputType.TYPE_CLASS_TEXT;
						if (isChecked) {
							inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
						} else {
							inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
						}
						passwordEdit.setInputType(inputType);
					}
				});

		forgetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showResetPasswordForm();
			}
		});

	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.login);
	}

	private void login() {
		final AsyncTask<String, Object, Boolean> task = new AsyncTask<String, Object, Boolean>() {

			private DataException exception;

			@Override
			protected void onPreExecute() {
				showLoadingIndicator(true);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Only DataException is caught. It is reported through showExceptionMessage and
				// logged, and false keeps the user on this form.
				try {
					final String email = params[0];
					final String password = params[1];
					Data.loginUser(email, password);
					return true;
				} catch (final DataException e) {
					exception = e;
					showExceptionMessage(e, false);
					logException(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean loggedIn) {
				hideLoadingIndicator();
				// On false, the only thing done is hiding the indicator, so the typed email and
				// password remain in their fields for another try.
				if (loggedIn) {
					activity.showMain();
				}
			}

		};

		// The field text is read at the moment of the click and passed email first. This order
		// matches indices 0 and 1 in doInBackground.
		task.execute(emailEdit.getText().toString(), passwordEdit.getText()
				.toString());
	}
}
