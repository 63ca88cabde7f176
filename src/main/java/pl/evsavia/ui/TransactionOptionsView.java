/*
 * Edit form for one transaction: its date, unit price, number of values and commission, plus the
 * total, income and effective price derived from them. setTransaction fills every field from a
 * Transaction. Any edit of the three input fields runs updateForm, which recomputes the derived
 * values from the text. If the security's rating lacks full details, refreshContent fetches them
 * in the background and sends the result back through setTransaction. OK calls saveChanges and
 * Cancel calls the activity's back handling; saving and validateForm are for subclasses to use.
 */
package pl.evsavia.ui;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.Transaction;
import pl.evsavia.ui.view.ValueTextView;

public class TransactionOptionsView extends AbstractBaseView implements DatePickerDialog.OnDateSetListener {

    /**
     * Transaction to edit
     */
    protected Transaction transaction;
    /**
     * Date shown in dateTxt; it starts from the transaction's date or now, and the picker replaces
     * it.
     */
    protected Date date;

    protected final TextView dateTxt;
    protected final EditText priceEdit;
    protected final EditText valueCountEdit;
    protected final ValueTextView totalTxt;
    protected final EditText provisionEdit;
    protected final ValueTextView incomeTxt;
    protected final ValueTextView effectivePriceTxt;

    /**
     * Always gives two decimals and at least one integer digit, e.g. 5 becomes "5.00". The
     * separator follows the default locale, so it may be a comma.
     */
    private DecimalFormat twoDigitsFormatter = new DecimalFormat("###########0.00");

    /**
     * One watcher shared by the price, count and provision fields. setText on any of them also
     * fires it, so setTransaction's writes recompute the derived values.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateForm();
        }
    };

    public TransactionOptionsView(final AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.transaction_options, this);

        //DATE
        dateTxt = (TextView) findViewById(R.id.date_txt);
        // The picker always opens at today's date, not at the date already chosen.
        dateTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = Calendar.getInstance().getTime();
                // Date.getYear counts from 1900 and getMonth is zero-based. DatePickerDialog
                // expects a full year and a zero-based month, so only the year needs adjusting.
                int year = date.getYear() + 1900;
                int monthOfYear = date.getMonth();
                int dayOfMonth = date.getDate();

                new DatePickerDialog(activity, TransactionOptionsView.this, year, monthOfYear, dayOfMonth).show();
            }
        });

        //PRICE
        priceEdit = (EditText) findViewById(R.id.price_edit);
        priceEdit.addTextChangedListener(textWatcher);

        //VALUENUMBER
        valueCountEdit = (EditText) findViewById(R.id.value_count_edit);
        valueCountEdit.addTextChangedListener(textWatcher);

        //TOTAL
        totalTxt = (ValueTextView) findViewById(R.id.total_txt);

        //PROVISION
        provisionEdit = (EditText) findViewById(R.id.provision_edit);
        provisionEdit.addTextChangedListener(textWatcher);

        //INCOME
        incomeTxt = (ValueTextView) findViewById(R.id.income_txt);

        //EFFECTIVE PRICE
        effectivePriceTxt = (ValueTextView) findViewById(R.id.effective_price_txt);

        //OK
        final View okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveChanges();
            }

        });
        //CANCEL
        final View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }

        });

    }

    /**
     * Null is accepted and gives empty defaults: today's date, zeros in the edit fields and NaN in
     * the derived fields.
     */
    public void setTransaction(final Transaction transaction) {
        this.transaction = transaction;
        date = (transaction == null || transaction.transactionDate == null) ?
                new Date() : transaction.transactionDate;

        dateTxt.setText(pl.evsavia.data.DateFormat.dayDateFormatter.format(date));

        String price = twoDigitsFormatter.format(transaction == null || Float.isNaN(transaction.unitPrice) ? 0 : transaction.unitPrice);
        priceEdit.setText(price);

        // The count is always written in integer form, because updateForm reads it back with
        // Integer.parseInt.
        valueCountEdit.setText(String.format("%d", transaction == null ? 0 : transaction.numberOfValues));
        totalTxt.setValue(transaction == null ? Float.NaN : transaction.unitPrice);

        // "%.2f" uses the default locale and may write a decimal comma. updateForm turns that back
        // into a point before parsing.
        provisionEdit.setText(String.format("%.2f", transaction == null ? 0.00f : transaction.commision));
        incomeTxt.setValue(transaction == null ? Float.NaN : transaction.unitPrice * transaction.numberOfValues + transaction.commision);

        // Effective price is the income spread over the values, e.g. price 10, count 4, commission
        // 2 gives (40 + 2) / 4 = 10.5. A count of zero is a float division, so it gives infinity
        // or NaN, not an exception.
        effectivePriceTxt.setValue(transaction == null ? Float.NaN :
                ((transaction.unitPrice * transaction.numberOfValues + transaction.commision) / transaction.numberOfValues));

        if (transaction != null && transaction.security != null && transaction.security.rating != null) {
            // With full details present, a zero unit price is filled with the rating's current
            // value. A NaN value is shown as 0.00.
            if (transaction.security.rating.fullDetails) {
                // without a price of its own, the transaction takes the current rating value
                float value =
                        transaction.unitPrice == 0 ?
                                transaction.security.rating.value :
                                transaction.unitPrice;
                price = twoDigitsFormatter.format(Float.isNaN(value) ? 0 : value);
                priceEdit.setText(price);
            } else {
                // Without full details the rating is fetched first. Its callback stores the result
                // and calls setTransaction again, which comes back to this branch.
                refreshContent();
            }
        }
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.transaction);
    }

    @Override
    public String getActionBarSubtitle() {
        return (transaction == null || transaction.security == null || transaction.security.rating == null) ? null : transaction.security.rating.shortName;
    }

    /**
     * Checks the held transaction, not the text fields. So callers must copy the edited values
     * into it first, and a null transaction cannot be passed. A message is shown, and false
     * returned, unless both count and price are above zero.
     */
    protected boolean validateForm() {
        if (transaction.numberOfValues <= 0) {
            showMessage(-1, R.string.invalid_data, false);
        } else if (transaction.unitPrice <= 0) {
            showMessage(-1, R.string.invalid_data, false);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Empty fields count as zero, and a decimal comma is accepted. For example, price "12,50",
     * count "4" and provision "5" give a total of 50, income of 55 and an effective price of
     * 13.75.
     */
    private void updateForm() {
        try {
            float unitPrice = TextUtils.isEmpty(priceEdit.getText()) ? 0 :
                    Float.parseFloat(priceEdit.getText().toString().replace(',', '.'));

            float provision = TextUtils.isEmpty(provisionEdit.getText()) ? 0 :
                    Float.parseFloat(provisionEdit.getText().toString().replace(',', '.'));

            float totalNoOfValues = TextUtils.isEmpty(valueCountEdit.getText()) ? 0 :
                    Integer.parseInt(valueCountEdit.getText().toString());

            totalTxt.setValue(unitPrice * totalNoOfValues);
            incomeTxt.setValue(unitPrice * totalNoOfValues + provision);
            // A zero count divides by zero in float, so no exception is thrown here.
            effectivePriceTxt.setValue((unitPrice * totalNoOfValues + provision) / totalNoOfValues);
        } catch (Exception e) {
            // Unparsable text, e.g. "1.5" in the count field, ends the update here. The derived
            // fields keep their previous values.
            logException(e);
        }
    }

    protected void saveChanges() {
        //nothing here; subclasses provide the saving
    }

    @Override
    public void refreshContent() {
        refreshSecurityCurrentValue();
    }

    /**
     * Expects transaction.security.rating to be set, as the guard in setTransaction ensures. Runs
     * on an AsyncTask: the fetch runs on a background thread and the other callbacks run on the UI
     * thread.
     */
    private void refreshSecurityCurrentValue() {
        final AsyncTask<Rating, Void, Rating> task =
                new AsyncTask<Rating, Void, Rating>() {

                    @Override
                    protected void onPreExecute() {
                        showLoadingIndicator(false);
                    }

                    @Override
                    protected Rating doInBackground(Rating... params) {
                        Rating rating = null;
                        try {
                            // Any failure is logged and turned into a null result, which
                            // onPostExecute reports as an error.
                            rating = Data.getRatingDetails(params[0]);
                        } catch (final Exception e) {
                            logException(e);
                        }
                        return rating;
                    }

                    @Override
                    protected void onPostExecute(final Rating rating) {
                        hideLoadingIndicator();
                        if (rating == null) {
                            showMessage(-1, R.string.game_wallet_refresh_error, false);
                            showRefreshButton();
                        } else {
                            // The fetched rating replaces the old one on the shared security
                            // object. The form is then rebuilt from it.
                            transaction.security.rating = rating;
                            setTransaction(transaction);
                        }
                    }
                };
        task.execute(transaction.security.rating);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // The deprecated constructor takes years from 1900 and a zero-based month, matching what
        // the picker passes. The time of day is midnight local time.
        date = new Date(year - 1900, monthOfYear, dayOfMonth);
        dateTxt.setText(pl.evsavia.data.DateFormat.dayDateFormatter.format(date));
    }


}
