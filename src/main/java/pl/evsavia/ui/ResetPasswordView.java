/*
 * Shows a one-field form that asks the server to send a password reminder to the entered email.
 * The OK button runs remindPassword(), which trims the input and, if anything is left, sends the
 * request on a background thread. The task returns the email on success or null on any exception.
 * Back on the main thread, that result either shows an error or leaves the screen through the
 * activity's back handling, which is also what cancel does.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import pl.evsavia.R;
import pl.evsavia.data.Data;

public class ResetPasswordView extends AbstractBaseView {

    private final EditText emailEdit;

    public ResetPasswordView(final AbstractBaseActivity activity) {
        super(activity);

        activity.getLayoutInflater().inflate(R.layout.reset_password, this);

        emailEdit = (EditText) findViewById(R.id.email_edit);

        View okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                remindPassword();
            }

        });

        View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }

        });
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.reset_password);
    }

    private void remindPassword() {
        // Trimmed so an input of only spaces counts as empty; for empty input nothing happens and
        // no message is shown.
        String email = emailEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(email)) {
            AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(true);
                }

                @Override
                protected String doInBackground(String... params) {
                    // Reuses the email as the result: a non-null return means the reminder call
                    // completed without throwing.
                    String email = null;
                    try {
                        email = params[0];
                        Data.remindPasswordByEmail(email);
                    } catch (Exception e) {
                        logException(e);
                        email = null;
                    }
                    return email;
                }

                @Override
                protected void onPostExecute(String email) {
                    hideLoadingIndicator();
                    if (email == null) {
                        showMessage(-1, R.string.reset_password_error, false);
                    } else {
                        // Success leaves the screen without a message of its own.
                        activity.onBackPressed();
                    }
                }

            };
            task.execute(email);
        }
    }

}
