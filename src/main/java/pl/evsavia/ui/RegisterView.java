/*
 * Shows a registration form with email and password fields, checks both locally, then registers
 * and logs the user in on a background thread. The register button runs register(), which
 * validates in order and stops at the first bad field. Only when both fields pass does it start an
 * AsyncTask. Its result, a User or null, chooses between a failure message and the success
 * messages followed by the main screen. The show-password box switches the password field's input
 * type, and cancel hands off to the activity's back handling.
 */
package pl.evsavia.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.User;

public class RegisterView extends AbstractBaseView {

    private final EditText emailEdit;

    private final EditText passwordEdit;

    public RegisterView(final AbstractBaseActivity activity) {
        super(activity);

        // Inflates the layout into this view itself, so the findViewById calls below search its
        // children and must come after this line.
        activity.getLayoutInflater().inflate(R.layout.register, this);

        emailEdit = (EditText) findViewById(R.id.email_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        CheckBox showPasswordCheck = (CheckBox) findViewById(R.id.show_password_check);
        View registerBtn = findViewById(R.id.register_btn);
        View cancelBtn = findViewById(R.id.cancel_btn);
        TextView acceptConditions = (TextView) findViewById(R.id.accept_conditions);
        // LinkMovementMethod makes links inside the conditions text respond to touches, and the
        // click listener below opens the conditions on a click anywhere on the text.
        acceptConditions.setMovementMethod(LinkMovementMethod.getInstance());
        acceptConditions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.showConditions();
            }

        });

        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Combines the text class with a variation flag. Checked gives TYPE_CLASS_TEXT |
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the characters show; unchecked gives
                // the masked password variation.
                passwordEdit.setInputType((isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
            }

        });

        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                register();
            }

        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }

        });
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.register);
    }

    /**
     * Email is checked before the password, so a form with both fields wrong reports only the
     * email error. Each failure marks its field red and returns before any network work starts.
     */
    private void register() {
        final String email = emailEdit.getText().toString();

        if (!Data.isEmailValid(email)) {
            emailEdit.setTextColor(Color.RED);
            showMessage(-1, R.string.email_invalid, false);
            return;
        }

        final String password = passwordEdit.getText().toString();

        // A bad password shows two separate messages, the error and then the hint.
        if (!Data.isPasswordValid(password)) {
            passwordEdit.setTextColor(Color.RED);
            showMessage(-1, R.string.password_invalid, false);
            showMessage(-1, R.string.password_hint, false);
            return;
        }

        AsyncTask<String, Object, User> task = new AsyncTask<String, Object, User>() {

            private Exception exception;

            @Override
            protected void onPreExecute() {
                showLoadingIndicator(true);
            }

            @Override
            protected User doInBackground(String... params) {
                User user = null;
                try {
                    // Builds the User from the task parameters, which are the same email and
                    // password captured above, so the login that follows uses the same
                    // credentials.
                    user = new User();
                    user.email = params[0];
                    user.password = params[1];
                    Data.registerUser(user);
                    // Registration and the login after it share one try block. A failure in either
                    // sets the result to null, so a user who was registered but whose login failed
                    // still sees the failure message.
                    Data.loginUser(email, password);
                } catch (Exception e) {
                    logException(e);
                    exception = e;
                    user = null;
                }
                return user;
            }

            @Override
            protected void onPostExecute(User user) {
                hideLoadingIndicator();
                // Runs on the main thread, where null, produced by any caught exception, is the
                // only failure signal.
                if (user == null) {
                    showMessage(-1, R.string.register_failed, false);
                } else {
                    showMessage(-1, R.string.register_success1, false);
                    showMessage(-1, R.string.register_success2, false);
                    showMessage(-1, R.string.register_success3, false);
                    // The three success messages are shown before switching to the main screen.
                    activity.showMain();
                }
            }

        };
        task.execute(email, password);
    }

}
