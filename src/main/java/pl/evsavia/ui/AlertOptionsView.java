/*
 * Shows and edits a single price alert: its type, a threshold value or a percentage with a base
 * value, and an email notification flag. setAlert is the entry point and picks a path: with no
 * rating it pushes a rating search and waits for onRatingSelected; with a new alert whose rating
 * lacks full details it fetches them in the background and re-enters setAlert; otherwise it fills
 * the type spinner and lets setupView lay out the fields. Save and delete each run one Data call
 * on an AsyncTask; on success they emit AlertsOptionsChangedNotification and go back through the
 * activity. The Alert object is shared by all of these steps and is changed in place.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import pl.evsavia.R;
import pl.evsavia.data.Alert;
import pl.evsavia.data.AlertType;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.data.Rating;

/**
 * Implements the search listener so that a pushed RatingsSearchView can hand back the chosen
 * rating.
 */
public class AlertOptionsView extends AbstractBaseView implements RatingsSearchView.RatingsSearchListener {
    
    /**
     * The alert being edited, or null until setAlert runs. onRatingSelected,
     * refreshRatingCurrentValue and saveChanges all write into this same object rather than
     * replacing it.
     */
    private Alert alert;
    
    private final Spinner typeSpinner;
    private final View valueLayout;
    private final TextView valueTxt;
    private final EditText valueEdit;
    private final View changePercLayout;
    private final TextView changePercTxt;
    private final EditText changePercEdit;
    private final CheckBox emailNotificationCheck;
    
    private final View deleteBtn;

    public AlertOptionsView(final AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.alert_options, this);
        
        typeSpinner = (Spinner)findViewById(R.id.type_spin);
        // Every new spinner choice re-runs setupView, so the visible fields and their prefilled
        // text follow the selected type.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setupView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
        
        valueLayout = findViewById(R.id.value_layout);
        valueTxt = (TextView)findViewById(R.id.value_txt);
        valueEdit = (EditText)findViewById(R.id.value_edit);
        
        changePercLayout = findViewById(R.id.change_perc_layout);
        changePercTxt = (TextView)findViewById(R.id.change_perc_txt);
        changePercEdit = (EditText)findViewById(R.id.change_perc_edit);
        
        emailNotificationCheck = (CheckBox)findViewById(R.id.email_notification_check);
        
        deleteBtn = findViewById(R.id.delete_btn);
        // Deletion needs confirmation: only the positive button calls deleteAlert, and the null
        // negative listener just dismisses the dialog.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialBuilder = new AlertDialog.Builder(activity);
                dialBuilder.setTitle(R.string.deleting);
                dialBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAlert();
                    }
                });
                dialBuilder.setMessage(R.string.really_delete);
                dialBuilder.setNegativeButton(R.string.cancel, null);
                dialBuilder.setCancelable(true);
                dialBuilder.create().show();
            }
        });
        
        View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; the form's field values are copied into the alert only by
                // saveChanges.
                activity.onBackPressed();
            }
        });
        
        View okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });
    }
    
    /**
     * Must be called before the user can interact, since setupView and saveChanges read alert
     * without checking for null. It is called again by onRatingSelected and
     * refreshRatingCurrentValue once the rating is known, so each call rebuilds the form from the
     * alert's current state.
     */
    public void setAlert(final Alert alert) {
        this.alert = alert;
        
        if (alert == null) {
            return;
        } else if (alert.rating == null) {
            RatingsSearchView ratingsSearch = new RatingsSearchView(activity);
            ratingsSearch.refreshContent();
            ratingsSearch.setListener(this);
            pushView(ratingsSearch);
            return;
        } else if (alert.id != 0 || alert.rating == null || alert.rating.fullDetails) {
            String[] alertTypes;
            if ( alert.rating.category.id == 101 ) {
                alertTypes = getResources().getStringArray(R.array.alert_types_gpw);
            } else if ( alert.rating.category.id == 301 ) {
                alertTypes = getResources().getStringArray(R.array.alert_types_new_connect);
            } else {
                alertTypes = getResources().getStringArray(R.array.alert_types);
            }
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                    android.R.layout.simple_spinner_item, alertTypes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(adapter);
        } else {
            // Reached only for an unsaved alert (id 0) whose rating lacks full details; the form
            // is built after the fetch calls setAlert again.
            refreshRatingCurrentValue();
            return;
        }
        
        // Spinner position equals the type ordinal below 4; ESPI and EBI both sit at 4, as setupView
        // maps them. setupView is called directly so the fields are set even if the selection
        // listener does not fire.
        typeSpinner.setSelection(alert == null || alert.type == null ? 0 : Math.min(alert.type.ordinal(), 4));
        setupView();
        
        // The delete button shows only for an alert that already has a positive id, because a new
        // alert has nothing to delete.
        emailNotificationCheck.setChecked(alert == null ? false : alert.emailNotification);
        deleteBtn.setVisibility(alert == null || alert.id <= 0 || alert.rating == null 
                ? View.INVISIBLE : View.VISIBLE);
    }
    
    /**
     * Maps the spinner position back to an AlertType, shows only the fields that type uses, and
     * prefills them from the alert.
     */
    private void setupView() {
        // Positions 0 to 3 index AlertType.values() directly. Position 4 depends on the category,
        // for example category id 101 gives ALERT_ESPI and any other id gives ALERT_EBI.
        AlertType type = typeSpinner.getSelectedItemPosition() < 4 ?
                AlertType.values()[typeSpinner.getSelectedItemPosition()]
                : (alert.rating.category.id == 101 ?
                        AlertType.ALERT_ESPI : AlertType.ALERT_EBI);
        
        // ESPI and EBI alerts take no numeric threshold, so the value field is hidden for them.
        boolean valueLayoutVisible = alert.rating != null 
                && type != AlertType.ALERT_ESPI && type != AlertType.ALERT_EBI;
        valueLayout.setVisibility(valueLayoutVisible ? View.VISIBLE : View.GONE);
        
        boolean changePercLayoutVisible = alert.rating != null 
                && type == AlertType.ALERT_PERC_CHANGE_ABOVE || type == AlertType.ALERT_PERC_CHANGE_BELOW;
        changePercLayout.setVisibility(changePercLayoutVisible ? View.VISIBLE : View.GONE);
        
        // For percentage types the type name labels the percentage field, and the value field is
        // relabelled as the base value the change is measured from.
        if (changePercLayoutVisible) {
            changePercTxt.setText(valueLayoutVisible ? getResources().getStringArray(R.array.alert_types)[type.ordinal()] : null);
            valueTxt.setText(R.string.relative_to_value);
        } else {
            valueTxt.setText(valueLayoutVisible ? getResources().getStringArray(R.array.alert_types)[type.ordinal()] : null);
        }
        
        // A negative id starts from the rating's current value. A saved percentage alert keeps its
        // base in baseValue and its percentage in value, and any other saved type keeps its
        // threshold in value.
        float value, change;
        if (alert.id < 0) {
            value = alert.rating.value;
            change = 0;
        } else if (alert.type == AlertType.ALERT_PERC_CHANGE_ABOVE
                || alert.type == AlertType.ALERT_PERC_CHANGE_BELOW) {
            value = alert.baseValue;
            change = alert.value;
        } else {
            value = alert.value;
            change = 0;
        }
        // Values are shown with a decimal comma, for example 12.5 becomes "12,50", and parsing in
        // saveChanges turns the comma back into a dot.
        changePercEdit.setText(changePercLayoutVisible ? String.format("%.2f", change).replace('.', ',') : null);
        // Ratings in category id 820 get four decimals, so 1.2345 shows as "1,2345" instead of
        // "1,23".
        if ( alert.rating.category.id == 820 ) {
            valueEdit.setText(valueLayoutVisible ? String.format("%.4f", value).replace('.', ',') : null);
        } else { 
            valueEdit.setText(valueLayoutVisible ? String.format("%.2f", value).replace('.', ',') : null);
        }
    }

    @Override
    public void onRatingSelected(final Rating rating) {
        if (alert != null && rating != null) {
            alert.rating = rating;
            setAlert(alert);
            popView();
        }
    }

    @Override
    public AbstractBaseView popView() {
        AbstractBaseView v = super.popView();
        if (v != null && (alert == null || alert.rating == null)) {
            activity.onBackPressed();
        }
        return v;
    }
    
    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.alert);
    }

    @Override
    public String getActionBarSubtitle() {
        // Shows the rating's name once one is chosen.
        return alert == null || alert.rating == null ? null : alert.rating.name;
    }
    
    /**
     * Loads full rating details off the main thread. On failure it shows an error and a refresh
     * button, and leaves the alert unchanged.
     */
    private void refreshRatingCurrentValue() {
        AsyncTask<Rating, Void, Rating> task = new AsyncTask<Rating, Void, Rating>() {
            @Override
            protected Rating doInBackground(Rating... params) {
                Rating rating;
                try {
                    rating = Data.getRatingDetails(params[0]);
                } catch (Exception e) {
                    logException(e);
                    rating = null;
                }
                return rating;
            }
            
            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }
            
            @Override
            protected void onPostExecute(Rating result) {
                hideLoadingIndicator();
                if (result == null) {
                    showMessage(-1, R.string.rating_details_refresh_error, false);
                    showRefreshButton();
                    return;
                }
                
                // A missing current value (NaN) falls back to datumValue.
                if (Float.isNaN(result.value)) result.value = result.datumValue;
                alert.rating = result;
                // Because this path runs only for alerts with id 0, setupView later prefills the
                // value field from alert.value, so the form starts at the rating's current value.
                alert.value = result.value;
                setAlert(alert);
            }
        };
        task.execute(alert.rating);
    }
    
    /**
     * Reads and checks the form, writes the result into alert, then saves it in the background.
     * Any check that fails returns before the alert is touched.
     */
    private void saveChanges() {
        if (alert == null || alert.rating == null) return;
        
        // This is the reference for the direction checks below, with the same NaN fallback to
        // datumValue as in refreshRatingCurrentValue.
        final float currentRatingValue = !Float.isNaN(alert.rating.value) 
                ? alert.rating.value : alert.rating.datumValue;
        AlertType type = typeSpinner.getSelectedItemPosition() < 4 ?
                AlertType.values()[typeSpinner.getSelectedItemPosition()]
                : (alert.rating.category.id == 101 ?
                        AlertType.ALERT_ESPI : AlertType.ALERT_EBI);
        float value = 0, changePerc = 0;
        if (valueLayout.getVisibility() == View.VISIBLE) {
            // An empty value field aborts silently, with no message.
            if (valueEdit.getText().length() == 0) {
                return;
            }
            try {
                value = Float.parseFloat(valueEdit.getText().toString().replace(',', '.'));
            } catch (NumberFormatException e) {
                showMessage(-1, R.string.invalid_data, false);
                return;
            }
        }
        if (changePercLayout.getVisibility() == View.VISIBLE) {
            // An empty percentage counts as 0, which the percentage checks below then reject.
            if (changePercEdit.getText().length() == 0) {
                changePerc = 0;
            } else {
                try {
                    changePerc = Float.parseFloat(changePercEdit.getText().toString().replace(',', '.'));
                } catch (NumberFormatException e) {
                    showMessage(-1, R.string.invalid_data, false);
                    return;
                }
            }
        }
        
        // An "above" alert must sit at or over the current value: with a current value of 10,
        // entering 9 is rejected and 10 is accepted.
        if (type == AlertType.ALERT_VALUE_ABOVE && value < currentRatingValue) {
            showMessage(-1, R.string.invalid_data, false);
            return;
        }
        if (type == AlertType.ALERT_VALUE_BELOW && value > currentRatingValue) {
            showMessage(-1, R.string.invalid_data, false);
            return;
        }
        // Percentages must lie in (0, 1000]. The base for an upward change may not exceed the
        // current value, and the base for a downward change, checked next, may not be below it.
        if (type == AlertType.ALERT_PERC_CHANGE_ABOVE
                && (changePerc <= 0 || changePerc > 1000 || value > currentRatingValue)) {
            showMessage(-1, R.string.invalid_data, false);
            return;
        }
        if (type == AlertType.ALERT_PERC_CHANGE_BELOW
                && (changePerc <= 0 || changePerc > 1000 || value < currentRatingValue)) {
            showMessage(-1, R.string.invalid_data, false);
            return;
        }
        
        boolean changePercLayoutVisible = alert.rating != null 
                && type == AlertType.ALERT_PERC_CHANGE_ABOVE || type == AlertType.ALERT_PERC_CHANGE_BELOW;
        // Percentage types store the percentage in value and the base in baseValue. Other types
        // store the threshold in value and reset baseValue to 0.
        alert.value = changePercLayoutVisible ? changePerc : value;
        alert.baseValue = changePercLayoutVisible ? value : 0;
        alert.type = type;
        alert.emailNotification = emailNotificationCheck.isChecked();

        // The alert is updated before the request is made, so it keeps the entered values even
        // when the save fails.
        AsyncTask<Alert, Void, Alert> task = new AsyncTask<Alert, Void, Alert>() {
            @Override
            protected Alert doInBackground(Alert... params) {
                Alert alert;
                try {
                    alert = params[0];
                    Data.editAlert(alert);
                } catch (Exception e) {
                    logException(e);
                    alert = null;
                }
                return alert;
            }
            
            @Override
            protected void onPreExecute() {
                showLoadingIndicator(true);
            }
            
            @Override
            protected void onPostExecute(Alert result) {
                hideLoadingIndicator();
                if (result == null) {
                    showMessage(-1, R.string.save_changes_error, false);
                    return;
                }

                // Tells listeners that the alert set changed, then leaves the screen.
                notificationCenter.emitNotification(AlertsOptionsChangedNotification.class, 
                        new AlertsOptionsChangedNotification());
                activity.onBackPressed();
            }
        };
        task.execute(alert);
    }
    
    /**
     * Removes the alert in the background. On success it emits the same change notification as
     * saveChanges and goes back.
     */
    private void deleteAlert() {
        if (alert == null || alert.rating == null) return;
        
        AsyncTask<Alert, Void, Alert> task = new AsyncTask<Alert, Void, Alert>() {
            @Override
            protected Alert doInBackground(Alert... params) {
                Alert alert;
                try {
                    alert = params[0];
                    Data.deleteAlert(alert);
                } catch (DataException e) {
                    logException(e);
                    alert = null;
                }
                return alert;
            }
            
            @Override
            protected void onPreExecute() {
                showLoadingIndicator(true);
            }
            
            @Override
            protected void onPostExecute(Alert result) {
                hideLoadingIndicator();
                if (result == null) {
                    showMessage(-1, R.string.save_changes_error, false);
                    return;
                }

                notificationCenter.emitNotification(AlertsOptionsChangedNotification.class, 
                        new AlertsOptionsChangedNotification());
                activity.onBackPressed();
            }
        };
        task.execute(alert);
    }

}
