/*
 * Shows one rating as a small chart card. setRating fills the date, value, change and detail
 * fields and the plot from the rating, then hides the detail rows that the rating's classification
 * type does not use. When the rating has no chart list yet, setRating starts refreshRating. Its
 * background task loads the details and charts, passes the rating back to setRating early through
 * publishProgress, then swaps in the full default chart and calls setRating again with the result.
 * Tapping the plot opens the default chart through the activity. The actions menu offers list and
 * alert entries, plus wallet and game entries for one classification.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.evsavia.R;
import pl.evsavia.data.Alert;
import pl.evsavia.data.Chart;
import pl.evsavia.data.ChartType;
import pl.evsavia.data.Data;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.GameSecurity;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingClassificationType;
import pl.evsavia.data.Security;
import pl.evsavia.data.Transaction;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.evsavia.ui.view.PlotView;
import pl.evsavia.ui.view.ValueTextView;

public class ChartsView extends AbstractBaseView {

    /**
     * The rating shown now. setRating writes it, and the refresh task compares against it by
     * identity to drop results for a rating that has since been replaced.
     */
    protected Rating rating;

    protected final TextView dateTxt;
    protected final ValueTextView exchangeTxt;
    protected final ValueTextView changeTxt;
    protected final ValueTextView changePercTxt;
    protected final ImageView changeImg;


    /**
     * Detail fields that setRating fills from the rating only when rating.fullDetails is true;
     * otherwise they get NaN, and lopTxt gets a dash.
     */
    private final ValueTextView exchangeOpenTxt;
    private final ValueTextView exchangeMinTxt;
    private final ValueTextView exchangeMaxTxt;
    private final ValueTextView exchangeRelTxt;
    private final ValueTextView obrotyTxt;
    private final ValueTextView wolumenTxt;
    private final ValueTextView min52Txt;
    private final ValueTextView max52Txt;
    private final TextView lopTxt;

    protected final PlotView plotView;

    public ChartsView(final AbstractBaseActivity activity) {
        super(activity);

        // The chart_small layout is inflated into this view itself, so the findViewById calls
        // below find its children; they only work after this inflate.
        activity.getLayoutInflater().inflate(R.layout.chart_small, this);

        dateTxt             = (TextView) findViewById(R.id.date_txt);

        exchangeTxt         = (ValueTextView) findViewById(R.id.exchange_txt);
        changeTxt           = (ValueTextView) findViewById(R.id.change_txt);
        changePercTxt       = (ValueTextView) findViewById(R.id.change_perc_txt);
        changeImg           = (ImageView) findViewById(R.id.change_img);

        exchangeOpenTxt    = (ValueTextView) findViewById(R.id.exchange_open_txt);
        exchangeMinTxt     = (ValueTextView) findViewById(R.id.exchange_min_txt);
        exchangeMaxTxt     = (ValueTextView) findViewById(R.id.exchange_max_txt);
        exchangeRelTxt     = (ValueTextView) findViewById(R.id.exchange_rel_txt);
        obrotyTxt           = (ValueTextView) findViewById(R.id.obroty_txt);
        wolumenTxt          = (ValueTextView) findViewById(R.id.wolumen_txt);
        min52Txt            = (ValueTextView) findViewById(R.id.min_52_txt);
        max52Txt            = (ValueTextView) findViewById(R.id.max_52_txt);
        lopTxt              = (TextView) findViewById(R.id.lop_txt);

        plotView             = (PlotView)findViewById(R.id.plot_view);
        plotView.setDrawExtras(false);
        plotView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rating field is read at click time, so a tap opens the default chart of
                // whichever rating is shown then; nothing opens while that rating has no charts.
                Chart chart = getDefaultChartForRating(rating);
                if (chart != null) {
                    activity.showChart(chart);
                }
            }

        });
    }

    /**
     * Replaces the shown rating and redraws every field from it. It is also the UI-thread callback
     * of refreshRating, both for the early published rating and for the final result. A rating
     * whose charts list is null starts a refresh, and the loaded rating comes back through this
     * method.
     */
    public void setRating(final Rating rating) {
        this.rating = rating;

        // Hides any refresh button left by an earlier failed load; refreshRating shows it again if
        // this load fails too.
        hideRefreshButton();

        // Picked before the fields are filled and handed to the plot at the end; it is null when
        // the rating has no charts yet.
        Chart chart = getDefaultChartForRating(rating);

        plotView.setDecimalPlaces(rating.precision);
        // Category 820 formats the date with dayDateFormatter and every other category with
        // dateFormatter; a rating without a date gets null text.
        dateTxt.setText(rating == null || rating.date == null ? null : rating.category.id == 820 ? DateFormat.dayDateFormatter.format(rating.date) : DateFormat.dateFormatter.format(rating.date));
        exchangeTxt.setValue(rating == null ? 0f : rating.value, rating.precision);
        changeTxt.setSuffix(rating == null || rating.currency == null ? null : rating.currency);
        changeTxt.setValue(rating == null ? 0f : rating.changePoint, rating.precision);
        changePercTxt.setValue(rating == null ? 0f : rating.changePercentage);
        // The arrow is hidden for a zero or NaN change. Otherwise strz_notowania_male_ziel marks a
        // positive change and strz_notowania_male_czer any other. Example: changePoint -1.5 makes
        // the arrow visible with the _czer drawable, and 0 hides it.
        changeImg.setVisibility(rating == null || rating.changePoint == 0f || Float.isNaN(rating.changePoint) ? View.INVISIBLE : View.VISIBLE);
        changeImg.setImageResource(rating == null || rating.changePoint > 0f ? R.drawable.strz_notowania_male_ziel : R.drawable.strz_notowania_male_czer);


        // Without fullDetails each detail value is NaN rather than the rating's number; how NaN is
        // drawn is up to ValueTextView.
        exchangeOpenTxt.setValue(rating == null || !rating.fullDetails ? Float.NaN : rating.openValue, rating.precision);
        exchangeMinTxt.setValue(rating == null || !rating.fullDetails ? Float.NaN : rating.minValue, rating.precision);
        exchangeMaxTxt.setValue(rating == null || !rating.fullDetails ? Float.NaN : rating.maxValue, rating.precision);
        exchangeRelTxt.setValue(rating == null || !rating.fullDetails ? Float.NaN : rating.datumValue, rating.precision);
        // obroty and wolumen are set without the rating's precision, unlike the price fields
        // around them.
        obrotyTxt.setValue(rating == null || !rating.fullDetails ? Float.NaN : rating.dealValue);
        wolumenTxt.setValue(rating == null || !rating.fullDetails ? Float.NaN : rating.dealVolume);
        min52Txt.setValue(rating == null || !rating.fullDetails ? Float.NaN : rating.minYearValue, rating.precision);
        max52Txt.setValue(rating == null || !rating.fullDetails ? Float.NaN : rating.maxYearValue, rating.precision);
        // Appending an empty string turns lop into text whatever its numeric type.
        lopTxt.setText(rating == null || !rating.fullDetails ? "-" : rating.lop + "");

        plotView.setChart(chart);

        // Runs after the fields are filled. Every row is reset first, so switching between ratings
        // of different types leaves no row hidden from the previous one.
        updateFieldsVisibility();
        if (rating != null && rating.charts == null) {
            refreshContent();
        }
    }

    /**
     * Returns null when there is no category or no chart to pick from. For a category in the list
     * below it returns the first CHART_6_MONTHS chart. For any other category, or when no
     * six-month chart exists, it returns the first chart. Example: category 201 with charts [A,
     * B], where only B is CHART_6_MONTHS, gives B; category 100 with the same list gives A.
     */
    private Chart getDefaultChartForRating(Rating rating) {
        if (rating == null || rating.category == null || rating.charts == null || rating.charts.isEmpty()) {
            return null;
        }
        // Categories that prefer the six-month chart when one is available
        final int[] DEF_6M_IDS = new int[]{
                820,
                201,
                204,
                205,
        };
        for (int i = 0 ; i != DEF_6M_IDS.length ; ++i) {
            if (DEF_6M_IDS[i] == rating.category.id) {
                for (Chart chart : rating.charts) {
                    if (chart.type == ChartType.CHART_6_MONTHS) {
                        return chart;
                    }
                }
            }
        }
        // Also reached by a listed category that has no six-month chart, since the inner loop ends
        // without returning.
        return rating.charts.get(0);
    }


    /**
     * All rows start at the defaults: obroty, wolumen, min52 and max52 shown, lop hidden. The
     * switch then hides or shows rows per classification type, and types not listed keep the
     * defaults. Example: GPW_RELATED ends with obroty, wolumen and lop shown and both 52 rows
     * hidden.
     */
    private void updateFieldsVisibility() {
        showObroty(true);
        showWolumen(true);
        showMin52(true);
        showMax52(true);
        showLop(false);

        switch (rating.classificationType) {
            case RatingClassificationType.GPW_RELATED:
                showMin52(false);
                showMax52(false);
                showLop(true);
                break;
            case RatingClassificationType.INDICES_PL:
                showWolumen(false);
                break;
            case RatingClassificationType.INDICES_EX:
            case RatingClassificationType.CONTRACTS_EX:
                showWolumen(false);
                showObroty(false);
                break;
            case RatingClassificationType.RESOURCES:
            case RatingClassificationType.CURRENCIES_ONLINE:
            case RatingClassificationType.CURRENCIES_FIXING:
                showWolumen(false);
                showObroty(false);
                showMin52(false);
                showMax52(false);
                break;
            case RatingClassificationType.ACTIONS_EX:
                showWolumen(false);
                showObroty(false);
                break;
            default:
                break;
        }
    }


    /**
     * Each show helper toggles a label view and its value view together. GONE, unlike INVISIBLE,
     * takes no layout space, so hidden rows leave no gap.
     */
    private void showObroty(boolean show) {
        findViewById(R.id.obroty).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.obroty_txt).setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private void showMin52(boolean show) {
        findViewById(R.id.min_52).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.min_52_txt).setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private void showMax52(boolean show) {
        findViewById(R.id.max_52).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.max_52_txt).setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private void showWolumen(boolean show) {
        findViewById(R.id.wolumen).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.wolumen_txt).setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private void showLop(boolean show) {
        findViewById(R.id.lop).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.lop_txt).setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.chart);
    }

    @Override
    public String getActionBarSubtitle() {
        // The subtitle follows the shown rating and is null without one.
        return rating == null ? null : rating.name;
    }

    @Override
    public Menu getActionsMenu() {
        // A single item with id 0. onActionsMenuItemSelected opens the same choice dialog whatever
        // id it receives.
        Menu menu = new Menu(0, 0, R.string.chart);
        menu.addMenuItem(new MenuItem(0, R.drawable.ic_ustawienia, R.string.options));
        return menu;
    }

    @Override
    public void onActionsMenuItemSelected(int itemId) {
        onOptionsMenuItemSelected(itemId);

        CharSequence[] items;
        // Only classification GWP gets the wallet and game entries. The item order must match the
        // cases 0 to 3 in onClick, which dispatch by position.
        if (rating.classificationType == RatingClassificationType.GWP) {
            items = new CharSequence[]{
                    getContext().getString(R.string.add_to_list),
                    getContext().getString(R.string.set_alert),
                    getContext().getString(R.string.add_to_wallet),
                    getContext().getString(R.string.add_to_game),
            };
        } else {
            items = new CharSequence[]{
                    getContext().getString(R.string.add_to_list),
                    getContext().getString(R.string.set_alert),
            };
        }

        // which is the position in items, so with the two-item list only cases 0 and 1 can occur.
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:	// Add to list
                        activity.showAddRatingToCategory(rating);
                        break;
                    case 1:	// Set alert
                        if (rating != null) {
                            // The new alert starts with the rating and its current value before
                            // the activity shows the alert options.
                            Alert alert = new Alert();

                            alert.rating = rating;
                            alert.value = rating.value;

                            activity.showAlertOptions(alert);
                        }
                        break;
                    case 2:	// Add to wallet
                        if (rating != null) {
                            // The buy options receive a Transaction whose new Security points at
                            // the shown rating.
                            Transaction transaction = new Transaction();

                            transaction.security = new Security();
                            transaction.security.rating = rating;

                            activity.showBuyTransactionOptions(transaction);
                        }
                        break;
                    case 3:	// Add to game
                        if (rating != null) {
                            // Same as the wallet case, using the game types GameTransaction and
                            // GameSecurity.
                            GameTransaction gameTransaction = new GameTransaction();

                            gameTransaction.security = new GameSecurity();
                            gameTransaction.security.rating = rating;

                            activity.showGameBuyTransactionOptions(gameTransaction);
                        }
                        break;
                    default:
                        break;
                }
            }

        }).show();
    }

    @Override
    public void refreshContent() {
        refreshRating();
    }

    /**
     * Returns at once without a rating. Otherwise an AsyncTask loads the details and chart list in
     * the background, shows them early through publishProgress, then fetches the full default
     * chart, and onPostExecute hands over the result. A failure at any step gives a null result,
     * which shows the failure message and the refresh button.
     */
    private void refreshRating() {
        if (rating == null) {
            return;
        }

        final AsyncTask<Rating, Rating, Rating> task = new AsyncTask<Rating, Rating, Rating>() {

            // The rating fetched; another may be set before the fetch ends.
            private final Rating requested = rating;

            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            @Override
            protected Rating doInBackground(Rating... params) {
                // This local shadows the field, so the background work uses only what it fetched
                // and never the field the UI thread can change.
                Rating rating = null;

                try {
                    // params[0] is the rating passed to execute, the one shown when the task
                    // started.
                    rating = Data.getRatingDetails(params[0]);

                    rating.charts = Data.getChartsForRating(rating);
                    publishProgress(rating);

                    // The charts published above come without details. Only the default chart is
                    // fetched in full. It replaces the one at the same index in a single step, so
                    // the list the UI thread already reads keeps its size and order, and the pick
                    // made by getDefaultChartForRating stays the same.
                    if (!rating.charts.isEmpty()) {
                        Chart chart = getDefaultChartForRating(rating);
                        int idx = rating.charts.indexOf(chart);
                        chart = Data.getChartDetails(chart);
                        rating.charts.set(idx, chart);
                    }
                } catch (Exception e) {
                    logException(e);
                    // A failure after the early publish also ends as null, so the error is
                    // reported even though the partial rating may already be on screen.
                    rating = null;
                }

                return rating;
            }

            @Override
            protected void onProgressUpdate(Rating... ratings) {
                // Shown only if the requested rating is still the one set.
                if (rating == requested) {
                    setRating(ratings[0]);
                }
            }

            @Override
            protected void onPostExecute(Rating result) {
                // The indicator is hidden on success and on failure alike.
                hideLoadingIndicator();

                if (result == null) {
                    showMessage(-1, R.string.chart_refresh_failed, false);
                    showRefreshButton();
                } else if (rating == result) {
                    // The published rating is still the one shown.
                    setRating(result);
                }
            }
        };

        // The shown rating is the task's only parameter and reaches doInBackground as params[0].
        task.execute(rating);
    }


}
