/*
 * Drives the options form for buying or selling a game security. The constructor wires the
 * widgets. setGameTransaction fills them from a transaction; for BUY it first pushes a rating
 * search and a wallet chooser for whatever the transaction lacks. When the rating lacks full
 * details, an async refresh loads them and calls setGameTransaction again. Edits to the limit or
 * count fields recompute the total and the cash line through updateForm. OK runs validateForm,
 * which writes the form back into the transaction, then saves it in the background, emits a
 * notification and leaves.
 */
package pl.evsavia.ui;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.GameWallet;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingClassificationType;
import pl.evsavia.ui.view.ValueTextView;

/**
 * This view allows input of new Game purchase / sale transaction options.
 */
public class GameTransactionOptionsView extends AbstractBaseView {

    protected final ValueTextView currentPriceTxt;
    protected final TextView dateTxt;
    protected final CheckBox priceLimitCheck;
    protected final TextView expireDateTxt;
    protected final EditText priceLimitEdit;
    protected final EditText valueCountEdit;
    protected final ValueTextView totalTxt;
    protected final TextView cash;
    protected final ValueTextView cashTxt;

    /**
     * Chosen once in the constructor; it selects the title, the cash label, the cash formula in
     * updateForm and which Data create call saveChanges makes.
     */
    private final GameTransactionOptionsViewType type;

    /**
     * Shared by every callback below; the choosers and the refresh task mutate its security and
     * then call setGameTransaction again to redraw the form.
     */
    protected GameTransaction gameTransaction;
    /**
     * Transaction date used when the limit box is unchecked; validateForm stores this or
     * expireDate into transactionDate depending on the mode.
     */
    protected Date date;
    protected Date expireDate;

    /**
     * Always gives at least one integer digit and exactly two decimals, so 3.5 becomes "3.50"; the
     * separator follows the default locale, and callers replace any '.' with ','.
     */
    private DecimalFormat twoDigitsFormatter = new DecimalFormat("###########0.00");

    /**
     * One watcher serves both edit fields, so every keystroke in the limit or count field
     * recomputes the total and cash line.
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

    public GameTransactionOptionsView(final AbstractBaseActivity activity, GameTransactionOptionsViewType type) {
        super(activity);
        this.type = type;
        activity.getLayoutInflater().inflate(R.layout.game_transaction_options, this);

        currentPriceTxt = (ValueTextView) findViewById(R.id.current_price);
        dateTxt = (TextView) findViewById(R.id.date_txt);
        priceLimitCheck = (CheckBox) findViewById(R.id.price_limit_check);
        // Checked before the listener is attached, so no callback runs yet; the listener uses
        // expireDateTxt and priceLimitEdit, which are only assigned further down.
        priceLimitCheck.setChecked(true);
        priceLimitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                expireDateTxt.setEnabled(isChecked);
                priceLimitEdit.setEnabled(isChecked);

                if (isChecked) {
                    // Seeds the limit with the displayed current price; this fires the text
                    // watcher and so recomputes totals.
                    priceLimitEdit.setText(currentPriceTxt.getText());

                    // Set the default expire date to current date + 1 week.
                    expireDate = new Date(new Date().getTime() + DateUtils.WEEK_IN_MILLIS);
                    expireDateTxt.setText(DateFormat.dayDateFormatter.format(expireDate));
                }

                // Limit mode shows the expiry and limit rows and hides the plain date row; the
                // unchecked mode shows the reverse.
                findViewById(R.id.expire_date_row).setVisibility(isChecked ? VISIBLE : GONE);
                findViewById(R.id.price_limit_row).setVisibility(isChecked ? VISIBLE : GONE);
                findViewById(R.id.date_row).setVisibility(isChecked ? GONE : VISIBLE);
            }
        });

        expireDateTxt = (TextView) findViewById(R.id.expire_date_txt);
        expireDateTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Date's deprecated getters give the year minus 1900 and a zero-based month, which
                // is the form DatePickerDialog expects, hence the +1900 here and -1900 in
                // onDateSet.
                final int year = expireDate.getYear() + 1900;
                final int monthOfYear = expireDate.getMonth();
                final int dayOfMonth = expireDate.getDate();

                final DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Builds local midnight of the picked day; the time of day from the
                        // default expiry is dropped.
                        expireDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                        expireDateTxt.setText(DateFormat.dayDateFormatter.format(expireDate));
                    }
                }, year, monthOfYear, dayOfMonth);
                dialog.show();
            }
        });

        priceLimitEdit = (EditText) findViewById(R.id.price_limit_edit);
        priceLimitEdit.addTextChangedListener(textWatcher);

        valueCountEdit = (EditText) findViewById(R.id.value_count_edit);
        valueCountEdit.addTextChangedListener(textWatcher);

        totalTxt = (ValueTextView) findViewById(R.id.total_txt);

        cash = (TextView) findViewById(R.id.cash);
        // BUY shows the wallet cash left after the purchase; SELL shows the gain or loss against
        // the average buy price, matching the two formulas in updateForm.
        cash.setText(type == GameTransactionOptionsViewType.BUY ? R.string.remaining_cash : R.string.profit_loss);
        cashTxt = (ValueTextView) findViewById(R.id.cash_txt);

        final View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        final View okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                saveChanges();
            }
        });

        // Runs after every widget is assigned; going from checked to unchecked fires the listener,
        // which disables and hides the limit rows and shows the date row.
        priceLimitCheck.setChecked(false);
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(type == GameTransactionOptionsViewType.BUY ? R.string.game_purchase : R.string.sale);
    }

    @Override
    public String getActionBarSubtitle() {
        // Null unless the transaction, its security and its rating are all present.
        return gameTransaction != null && gameTransaction.security != null && gameTransaction.security.rating != null ? gameTransaction.security.rating.shortName : null;
    }

    @Override
    public AbstractBaseView popView() {
        final AbstractBaseView previousView = super.popView();

        // For BUY, once a pushed view is popped, leaving the chooser flow with no wallet or no
        // rating set makes the whole form back out, because a purchase without them cannot be
        // built.
        if (type == GameTransactionOptionsViewType.BUY && previousView != null) {
            if (gameTransaction == null || gameTransaction.security == null || gameTransaction.security.wallet == null || gameTransaction.security.rating == null) {
                activity.onBackPressed();
            }
        }

        return previousView;
    }

    public void setGameTransaction(GameTransaction gameTransaction) {
        this.gameTransaction = gameTransaction;

        // Choosers are pushed only while none is shown, so a chooser that rebuilds the form pushes
        // no other.
        if (type == GameTransactionOptionsViewType.BUY && isViewStackEmpty()) {
            pickRatingAndWalletForBuyTransaction();
        }

        {
            // Uses the transaction's own date if set; otherwise it uses now.
            date = gameTransaction != null && gameTransaction.transactionDate != null ? gameTransaction.transactionDate : new Date();
            dateTxt.setText(DateFormat.dateFormatter.format(date));
        }
        // Resets to the no-limit mode; the listener fires only when the box was checked before.
        priceLimitCheck.setChecked(false);

        // Set the default expire date to current date + 1 week.
        expireDate = new Date(new Date().getTime() + DateUtils.WEEK_IN_MILLIS);
        expireDateTxt.setText(DateFormat.dayDateFormatter.format(expireDate));
        // The expiry and limit controls are disabled when pkc is set on the transaction or when
        // there is no transaction.
        expireDateTxt.setEnabled(gameTransaction != null ? !gameTransaction.pkc : false);

        // For example, unitPrice 3.5 gives "3.50" and then "3,50", the same comma form the parsers
        // later undo with replace(',', '.').
        priceLimitEdit.setText(twoDigitsFormatter.format(gameTransaction != null ? gameTransaction.unitPrice : 0).replace('.', ','));
        priceLimitEdit.setEnabled(gameTransaction != null ? !gameTransaction.pkc : false);
        valueCountEdit.setText(String.valueOf(gameTransaction != null ? gameTransaction.numberOfValues : 0));

        if (gameTransaction != null && gameTransaction.security != null && gameTransaction.security.rating != null) {
            // With full details the price is shown directly. Otherwise refreshContent fetches the
            // details and, on success, re-enters this method with the loaded rating.
            if (gameTransaction.security.rating.fullDetails) {
                {
                    float value = gameTransaction.security.rating.value;

                    if (Float.isNaN(value)) {
                        // A NaN value falls back to datumValue; if that is NaN too, 0 is shown.
                        value = gameTransaction.security.rating.datumValue;
                    }

                    currentPriceTxt.setValue(Float.isNaN(value) ? 0 : value);
                }
            } else {
                refreshContent();
            }
        }

        // Called last so the total and cash line reflect the fields just set.
        updateForm();
    }

    private void pickRatingAndWalletForBuyTransaction() {
        // Runs only for an existing transaction; the listener guards below also require a non-null
        // security before storing the choice.
        if (gameTransaction != null && (gameTransaction.security == null || gameTransaction.security.rating == null)) {
            final RatingsSearchView ratingsSearch = new RatingsSearchView(activity);
            ratingsSearch.setListener(new RatingsSearchView.RatingsSearchListener() {

                @Override
                public void onRatingSelected(Rating rating) {
                    if (gameTransaction != null && gameTransaction.security != null) {
                        gameTransaction.security.rating = rating;
                        setGameTransaction(gameTransaction);
                        // Goes through the overriding popView, so if the wallet is still missing
                        // at this point the form backs out.
                        popView();
                        refreshContent();
                    }
                }
            });
            // Limits the search to the GWP classification.
            ratingsSearch.setRatingsClassificationType(RatingClassificationType.GWP);
            ratingsSearch.refreshContent();
            pushView(ratingsSearch);
        }

        if (gameTransaction != null && (gameTransaction.security == null || gameTransaction.security.wallet == null)) {
            final GameWalletsChooseListView walletChoose = new GameWalletsChooseListView(activity);
            walletChoose.setListener(new GameWalletsChooseListView.GameWalletsChooseListener() {

                @Override
                public void onGameWalletSelected(GameWallet gameWallet) {
                    if (gameTransaction != null && gameTransaction.security != null) {
                        gameTransaction.security.wallet = gameWallet;
                        setGameTransaction(gameTransaction);
                        // Popped without leaving: the rating search may still be waiting beneath.
                        GameTransactionOptionsView.super.popView();
                    }
                }
            });
            walletChoose.refreshContent();
            // Pushed after the rating search, so the wallet chooser is shown on top first.
            pushView(walletChoose);
        }

    }

    @Override
    public void refreshContent() {
        refreshSecurityCurrentValue();
    }

    /**
     * Requires gameTransaction.security.rating to be non-null, since it is dereferenced at execute
     * time. A failed load shows an error and a refresh button; a successful one replaces the
     * rating and refills the form.
     */
    private void refreshSecurityCurrentValue() {
        final AsyncTask<Rating, Void, Rating> task = new AsyncTask<Rating, Void, Rating>() {

            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            protected Rating doInBackground(Rating... params) {
                Rating rating = null;
                try {
                    rating = Data.getRatingDetails(params[0]);
                } catch (Exception e) {
                    // Any failure is logged and leaves rating null, which onPostExecute reports to
                    // the user.
                    logException(e);
                }

                return rating;
            }

            protected void onPostExecute(Rating rating) {
                hideLoadingIndicator();
                if (rating == null) {
                    showMessage(-1, R.string.game_wallet_refresh_error, false);
                    showRefreshButton();
                } else {
                    gameTransaction.security.rating = rating;
                    setGameTransaction(gameTransaction);
                }
            }
        };

        task.execute(gameTransaction.security.rating);
    }

    /**
     * Does nothing unless validateForm succeeds; that call also copies the form values into
     * gameTransaction before it is handed to the background task.
     */
    protected void saveChanges() {
        if (validateForm()) {
            final AsyncTask<GameTransaction, Object, GameTransaction> task = new AsyncTask<GameTransaction, Object, GameTransaction>() {

                @Override
                protected GameTransaction doInBackground(GameTransaction... params) {
                    GameTransaction trans = null;

                    try {
                        trans = params[0];

                        if (type == GameTransactionOptionsViewType.BUY) {
                            // Both create calls take the wallet stored on the security, so a
                            // wallet must be set before saving.
                            Data.createBuyGameTransactionInGameWallet(trans, trans.security.wallet);
                        } else {
                            Data.createSaleGameTransactionInGameWallet(trans, trans.security.wallet);
                        }
                    } catch (Exception e) {
                        logException(e);
                        // Null is the failure signal that onPostExecute checks.
                        trans = null;
                    }

                    return trans;
                }

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(true);
                }

                @Override
                protected void onPostExecute(GameTransaction trans) {
                    hideLoadingIndicator();
                    if (trans == null) {
                        showMessage(-1, R.string.save_changes_error, false);
                    } else {
                        // Other views learn about the new transaction only through this
                        // notification, emitted before leaving the form.
                        notificationCenter.emitNotification(GameTransactionOptionsChangedNotification.class, new GameTransactionOptionsChangedNotification());
                        activity.onBackPressed();
                    }
                }
            };

            task.execute(gameTransaction);
        }
    }

    /**
     * The transaction is mutated before the range checks. If a later check fails, it keeps the
     * parsed count, mode and date anyway.
     */
    private boolean validateForm() {
        boolean valid = false;

        if (gameTransaction != null && gameTransaction.security != null) {
            try {
                // Non-numeric or empty text throws and ends validation with the invalid-data
                // message.
                gameTransaction.numberOfValues = Integer.parseInt(valueCountEdit.getText().toString());
                gameTransaction.pkc = !priceLimitCheck.isChecked();
                if (!gameTransaction.pkc) {
                    // priceLimit is parsed only in limit mode. Unchecked, its previous value stays
                    // and is not range-checked.
                    gameTransaction.priceLimit = Float.parseFloat(priceLimitEdit.getText().toString().replace(',', '.'));
                }
                // The no-limit mode stores the transaction date; the limit mode stores the chosen
                // expiry date in the same field.
                gameTransaction.transactionDate = gameTransaction.pkc ? date : expireDate;
            } catch (Exception e) {
                showMessage(-1, R.string.invalid_data, false);
                logException(e);
                return valid;
            }

            if (priceLimitCheck.isChecked() && gameTransaction.priceLimit <= 0) {
                showMessage(-1, R.string.invalid_data, false);
            } else if (gameTransaction.numberOfValues <= 0) {
                showMessage(-1, R.string.invalid_data, false);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    private void updateForm() {
        try {
            if (gameTransaction != null && gameTransaction.security != null && gameTransaction.security.rating != null) {
                // Prices come from the limit field in limit mode and from the displayed current
                // price otherwise, both with ',' turned into '.'.
                final float currentPrice = priceLimitCheck.isChecked() ? Float.parseFloat(priceLimitEdit.getText().toString().replace(',', '.')) : Float.parseFloat(currentPriceTxt.getText().toString().replace(',', '.'));
                final int count = Integer.parseInt(valueCountEdit.getText().toString());
                final float totalValue = currentPrice * count;

                totalTxt.setValue(totalValue);

                if (type == GameTransactionOptionsViewType.BUY) {
                    // For example, price 10,50 and count 4 give a total of 42; with 100 cash in
                    // the wallet this shows 58.
                    cashTxt.setValue(gameTransaction.security.wallet.cashValue - totalValue);
                } else {
                    // For example, 4 units at 10.5 against an average buy price of 9 show 4 × 1.5
                    // = 6.
                    cashTxt.setValue(count * (currentPrice - gameTransaction.security.allSecuritiesAverageBuyPrice));
                }
            }
        } catch (Exception e) {
            // Ignore errors.
        }
    }

    /**
     * Fixed per view instance through the constructor.
     */
    public static enum GameTransactionOptionsViewType {
        BUY,
        SELL;
    }
}
