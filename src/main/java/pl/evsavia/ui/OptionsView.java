/*
 * Shows the user's account options in a form, loads them in the background, validates edits and
 * saves them back through Data. refreshContent calls refreshOptions, whose result goes to
 * setOptions, which fills the controls and stores that object as the shared options. saveChanges
 * copies the controls back into that same object, checks the password and signature on the UI
 * thread, then sends it in a background task. Saving does nothing until setOptions has supplied a
 * non-null options object. Logout and a successful save both emit OptionsChangedNotification so
 * observers can react.
 */
package pl.evsavia.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Options;

public class OptionsView extends AbstractBaseView {

    private final CheckBox alertsPushCheck;
    private final CheckBox newsPushCheck;
    private final TextView ratingsRefreshTxt;
    private final SeekBar ratingsRefreshBar;
    private final CheckBox realtimeRatingsCheck;
    private final ViewGroup realtimeRatings;
    private final TextView emailTxt;
    private final EditText newPasswordEdit;
    private final EditText newPasswordRepeatEdit;
    private final EditText signatureEdit;

    /**
     * Set only by setOptions and edited in place by saveChanges; while it is null, saveChanges
     * returns without doing anything.
     */
    private Options options;

    public OptionsView(AbstractBaseActivity activity) {
        super(activity);

        // create views
        activity.getLayoutInflater().inflate(R.layout.options, this);

        alertsPushCheck = (CheckBox) findViewById(R.id.alerts_push_check);
        newsPushCheck = (CheckBox) findViewById(R.id.news_push_check);

        ratingsRefreshBar = (SeekBar) findViewById(R.id.ratings_refresh_bar);
        // Progress is set before the listener is attached, so this call never reaches
        // ratingsRefreshTxt, which is only assigned further down.
        ratingsRefreshBar.setProgress(0);
        ratingsRefreshBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p stands for a refresh interval of p + 1 minutes, with 0 shown as
                // non-stop; for example progress 4 reads "5 min." and is saved by saveChanges as
                // ratingsRefresh 5.
                ratingsRefreshTxt.setText(progress == 0 ? "non-stop" : (progress + 1) + " min.");
            }
        });

        ratingsRefreshTxt = (TextView) findViewById(R.id.ratings_refresh_txt);
        ratingsRefreshTxt.setText("1 min.");

        realtimeRatings = (ViewGroup) findViewById(R.id.realtime_ratings);
        realtimeRatingsCheck = (CheckBox) findViewById(R.id.realtime_ratings_check);

        emailTxt = (TextView) findViewById(R.id.email_txt);
        emailTxt.setText(null);
        final View logoutBtn = findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
        newPasswordRepeatEdit = (EditText) findViewById(R.id.new_password_repeat_edit);
        final CheckBox showPasswordCheck = (CheckBox) findViewById(R.id.show_password_check);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both fields keep the text class and only swap the password variation, so
                // checking the box shows the typed characters and unchecking it masks them again.
                newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked ? EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : EditorInfo.TYPE_TEXT_VARIATION_PASSWORD));
                newPasswordRepeatEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked ? EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : EditorInfo.TYPE_TEXT_VARIATION_PASSWORD));
            }
        });

        signatureEdit = (EditText) findViewById(R.id.signature_edit);
        signatureEdit.setText("");

        final View okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });

        final View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the screen without saving; nothing typed into the controls is
                // copied into options.
                activity.onBackPressed();
            }
        });
    }

    /**
     * Stores options for saveChanges and fills the controls from it; the two password fields are
     * always cleared, so a reload never keeps a half-typed new password.
     */
    public void setOptions(Options options) {
        this.options = options;
        hideRefreshButton();
        alertsPushCheck.setChecked(options == null ? false : options.alertsPush);
        newsPushCheck.setChecked(options == null ? false : options.newsPush);
        // The stored value is in minutes and the bar is zero-based, so ratingsRefresh 1 puts the
        // bar at 0; the label is set on the next line with the listener's rule, because the
        // listener may not fire when the progress value is unchanged.
        ratingsRefreshBar.setProgress(options == null ? 0 : options.ratingsRefresh - 1);
        ratingsRefreshTxt.setText((options == null || options.ratingsRefresh < 2 ? "non-stop" : (options.ratingsRefresh + " min.")));
        // Without online access the whole real-time row is hidden and its check box keeps its
        // previous state.
        if (options.hasOnlineAccess) {
            realtimeRatingsCheck.setChecked(options == null ? false : options.isOnline);
        } else {
            // hide view
            realtimeRatings.setVisibility(GONE);
        }
        emailTxt.setText(options == null ? null : options.email);
        newPasswordEdit.setText(null);
        newPasswordRepeatEdit.setText(null);
        signatureEdit.setText(options == null ? "" : options.signature);
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.options);
    }

    @Override
    public void refreshContent() {
        refreshOptions();
    }

    /**
     * Logs out in the background, then notifies observers, finishes the activity and opens the
     * welcome screen. Exceptions from logoutUser are only logged, so these closing steps run
     * whether or not the logout succeeded.
     */
    public void logout() {
        final AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            protected void onPreExecute() {
                showLoadingIndicator(true);
            }

            protected Object doInBackground(Object... params) {
                try {
                    Data.logoutUser();
                } catch (final Exception ex) {
                    logException(ex);
                }
                return null;
            }

            protected void onPostExecute(Object result) {
                hideLoadingIndicator();
                // notify obervers
                notificationCenter.emitNotification(OptionsChangedNotification.class, new OptionsChangedNotification());
                OptionsView.this.activity.finish();
                OptionsView.this.activity.showWelcome();
            }

        };
        task.execute(this.options);
    }

    /**
     * Fetches options off the UI thread; a null result, from an exception or from Data, shows an
     * error and the refresh button, while a non-null one goes through setOptions, which hides that
     * button again.
     */
    public void refreshOptions() {
        final AsyncTask<Object, Object, Options> task = new AsyncTask<Object, Object, Options>() {

            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            protected Options doInBackground(Object... params) {
                Options options = null;
                try {
                    options = Data.getOptions();
                } catch (final Exception ex) {
                    logException(ex);
                }
                return options;
            }

            protected void onPostExecute(Options options) {
                hideLoadingIndicator();
                if (options == null) {
                    showMessage(-1, R.string.options_refresh_error, false);
                    showRefreshButton();
                } else {
                    setOptions(options);
                }
            }

        };
        task.execute(new Object[]{null});
    }

    /**
     * The check boxes and the refresh bar are copied into options before any check below, so a
     * rejected save still leaves those fields changed in memory, though nothing is sent.
     */
    public void saveChanges() {
        if (this.options != null) {
            this.options.alertsPush = alertsPushCheck.isChecked();
            this.options.newsPush = newsPushCheck.isChecked();
            this.options.ratingsRefresh = ratingsRefreshBar.getProgress() + 1;
            this.options.isOnline = realtimeRatingsCheck.isChecked();
            final String newPassword = newPasswordEdit.getText().toString();
            // An empty new-password field means keep the current password; only a non-empty one
            // must pass isPasswordValid and then match the repeat field.
            if ((newPassword != null) && !TextUtils.isEmpty(newPassword)) {
                if (!Data.isPasswordValid(newPassword)) {
                    // Each failed check colours the offending field red, shows its messages and
                    // returns before the signature is checked or anything is sent.
                    newPasswordEdit.setTextColor(Color.RED);
                    showMessage(-1, R.string.password_invalid, false);
                    showMessage(-1, R.string.password_hint, false);
                    return;
                } else {
                    final String newPasswordRepeat = newPasswordRepeatEdit.getText().toString();
                    if (!newPassword.equals(newPasswordRepeat)) {
                        newPasswordRepeatEdit.setTextColor(Color.RED);
                        showMessage(-1, R.string.passwords_differ, false);
                        return;
                    }
                }
            }
            // The signature is trimmed and stored, then must be non-empty and made only of letters
            // and digits; for example " Ann7 " becomes "Ann7" and passes, while "Ann 7" fails on
            // the space and "Ann_7" on the underscore.
            this.options.signature = signatureEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(this.options.signature)) {
                for (int i = 0; i != this.options.signature.length(); i++) {
                    final char c = this.options.signature.charAt(i);
                    if ((!Character.isLetter(c) && !Character.isDigit(c)) || Character.isWhitespace(c)) {
                        showMessage(-1, R.string.signature_invalid, false);
                        showMessage(-1, R.string.signature_hint, false);
                        return;
                    }
                }
            } else {
                showMessage(-1, R.string.put_signature, false);
                return;
            }
            // Sends the checked options; the password is changed first, so if changePassword
            // throws, setOptions is never reached.
            final AsyncTask<Options, Object, Options> task = new AsyncTask<Options, Object, Options>() {

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(true);
                }


                @Override
                protected Options doInBackground(Options... params) {
                    Options options = null;
                    try {
                        options = params[0];
                        if ((newPassword != null) && !TextUtils.isEmpty(newPassword))
                            Data.changePassword(newPassword);
                        Data.setOptions(options);
                    } catch (final Exception ex) {
                        showExceptionMessage(ex, false);
                        logException(ex);
                        // Nulling the result on failure makes onPostExecute skip both the
                        // notification and the saved message.
                        options = null;
                    }
                    return options;
                }

                @Override
                protected void onPostExecute(Options options) {
                    hideLoadingIndicator();
                    if (options != null) {
                        // notify obervers
                        notificationCenter.emitNotification(OptionsChangedNotification.class, new OptionsChangedNotification());
                        showMessage(R.string.options, R.string.options_saved, false);
                    }
                }

            };
            // The task receives the same options object this view holds, so later edits reach it
            // too.
            task.execute(new Options[]{this.options});
        }
    }
}
