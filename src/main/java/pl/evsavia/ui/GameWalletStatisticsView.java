/*
 * Shows one game wallet's statistics as a screen of labelled fields and keeps them current.
 * setGameWallet copies each figure of the wallet into its field. When the wallet lacks full
 * details, it starts a background reload whose result comes back through setGameWallet. Three
 * notification listeners set up in the constructor also trigger that reload while the view is in
 * the hierarchy. The actions menu holds one item, which opens the wallet's transaction history.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.util.Date;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.GameWallet;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.evsavia.ui.view.ValueTextView;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class GameWalletStatisticsView extends AbstractBaseView {
    private final TextView nameTxt;
    private final TextView rankTxt;
    private final TextView investPeriodTxt;
    private final TextView currencyTxt;
    private final ValueTextView dailyChangeTxt;
    private final ValueTextView securitiesTxt;
    private final ValueTextView buyCostTxt;
    private final ValueTextView dailyChangePercTxt;
    private final ValueTextView bestScoreTxt;
    private final TextView bestScoreShortNameTxt;
    private final ValueTextView worseScoreTxt;
    private final TextView worseScoreShortNameTxt;
    private final ValueTextView gameWalletValueTxt;
    private final ValueTextView incomeTxt;
    private final ValueTextView returnTxt;

    /**
     * Wallet last passed to setGameWallet. It feeds the action bar subtitle, the menu action and
     * the reload, which sends whatever this field holds when it starts.
     */
    private GameWallet gameWallet;
    private final ValueTextView cashTxt;

    public GameWalletStatisticsView(AbstractBaseActivity _activity) {
        super(_activity);

        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // lookups below must come after it.
        activity.getLayoutInflater().inflate(R.layout.game_wallet_stats, this);
        nameTxt = (TextView) findViewById(R.id.name_txt);
        rankTxt = (TextView) findViewById(R.id.rank_txt);
        investPeriodTxt = (TextView) findViewById(R.id.invest_period_txt);
        currencyTxt = (TextView) findViewById(R.id.currency_txt);
        dailyChangeTxt = (ValueTextView) findViewById(R.id.daily_change_txt);
        securitiesTxt = (ValueTextView) findViewById(R.id.securities_txt);
        buyCostTxt = (ValueTextView) findViewById(R.id.purchase_cost_txt);
        dailyChangePercTxt = (ValueTextView) findViewById(R.id.daily_change_perc);
        bestScoreTxt = (ValueTextView) findViewById(R.id.best_score_txt);
        bestScoreShortNameTxt = (TextView) findViewById(R.id.best_score_short_name_txt);
        worseScoreTxt = (ValueTextView) findViewById(R.id.worse_score_txt);
        worseScoreShortNameTxt = (TextView) findViewById(R.id.worse_score_short_name_txt);
        gameWalletValueTxt = (ValueTextView) findViewById(R.id.game_wallet_value_txt);
        incomeTxt = (ValueTextView) findViewById(R.id.income_txt);
        returnTxt = (ValueTextView) findViewById(R.id.return_txt);
        cashTxt = (ValueTextView) findViewById(R.id.cash_txt);

        // Each listener removes itself lazily. After the view leaves the hierarchy, it stays
        // registered until its next notification, which it then consumes without refreshing.
        notificationCenter.registerListener(RatingsChangedNotification.class, new NotificationCenter.NotificationListener<RatingsChangedNotification>() {

            @Override
            public void notificationReceived(RatingsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(RatingsChangedNotification.class, this);
                    return;
                }

                refreshContent();
            }
        });

        notificationCenter.registerListener(GameWalletOptionsChangedNotification.class, new NotificationCenter.NotificationListener<GameWalletOptionsChangedNotification>() {

            @Override
            public void notificationReceived(GameWalletOptionsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(GameWalletOptionsChangedNotification.class, this);
                    return;
                }

                refreshContent();
            }
        });

        notificationCenter.registerListener(GameTransactionOptionsChangedNotification.class, new NotificationCenter.NotificationListener<GameTransactionOptionsChangedNotification>() {

            @Override
            public void notificationReceived(GameTransactionOptionsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(GameTransactionOptionsChangedNotification.class, this);
                    return;
                }

                refreshContent();
            }
        });
    }

    public void setGameWallet(GameWallet _gameWallet) {
        // The field is stored before topViewChanged, so getActionBarSubtitle already returns the
        // new title if it is read during that call.
        this.gameWallet = _gameWallet;
        topViewChanged(this);

        nameTxt.setText(_gameWallet == null ? null : _gameWallet.title);

        if (_gameWallet == null) {
            investPeriodTxt.setText(null);
        } else {
            // Whole days since creation, truncated by integer division.
            // For example, 36 hours gives 1 day. The count uses the device clock.
            int days = (int) (((new Date()).getTime() - _gameWallet.creationDate.getTime()) / DateUtils.DAY_IN_MILLIS);
            // getQuantityString chooses the plural form from days and also formats days into the
            // text, which is why days is passed twice. The form chosen follows the device
            // language's plural rules for that count.
            investPeriodTxt.setText(activity.getResources().getQuantityString(R.plurals.number_of_days, days, days));
        }

        // Position 0 is shown as "-", the same as having no wallet; for example, position 7 shows
        // "7".
        rankTxt.setText(_gameWallet == null || _gameWallet.positionInRank == 0 ? "-" : String.valueOf(_gameWallet.positionInRank));
        // With no wallet, value fields get NaN and text fields get null, so nothing from a
        // previously shown wallet stays on screen.
        worseScoreTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.worstSecurityValue);
        worseScoreShortNameTxt.setText(_gameWallet == null ? null : _gameWallet.worstSecurityShortName);
        bestScoreTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.bestSecurityValue);
        bestScoreShortNameTxt.setText(_gameWallet == null ? null : _gameWallet.bestSecurityShortName);
        currencyTxt.setText(_gameWallet == null ? null : _gameWallet.currency);
        dailyChangeTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.dailyChangeValue);
        dailyChangePercTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.dailyChangePercent);
        gameWalletValueTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.totalValue);
        // Only the wallet value, securities, purchase cost and cash fields get the currency as a
        // suffix. The change, return and best or worst fields carry none.
        gameWalletValueTxt.setSuffix(_gameWallet == null ? null : _gameWallet.currency);
        securitiesTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.allSecuritiesValue);
        securitiesTxt.setSuffix(_gameWallet == null ? null : _gameWallet.currency);
        buyCostTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.costsOfBuying);
        buyCostTxt.setSuffix(_gameWallet == null ? null : _gameWallet.currency);
        incomeTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.lossOrProfitValue);
        returnTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.returnOfInvestment);
        cashTxt.setValue(_gameWallet == null ? Float.NaN : _gameWallet.cashValue);
        cashTxt.setSuffix(_gameWallet == null ? null : _gameWallet.currency);

        // The reloaded wallet passes through setGameWallet again, so this check is repeated on the
        // object the reload returns.
        if (_gameWallet != null && !_gameWallet.fullDetails) {
            refreshContent();
        }
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.game_wallet_stats);
    }

    @Override
    public String getActionBarSubtitle() {
        return gameWallet == null ? null : gameWallet.title;
    }

    @Override
    public Menu getActionsMenu() {
        Menu menu = new Menu(0, -1, R.string.game_wallet_stats);
        menu.addMenuItem(new MenuItem(0, -1, R.string.transactions_history));
        return menu;
    }

    @Override
    public void onActionsMenuItemSelected(int id) {
        // The id is ignored, so any item opens the history; nothing happens while no wallet is
        // set.
        if (gameWallet != null) {
            activity.showGameWalletTransactionsHistory(gameWallet);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(int id) {
        // Options menu selections share the same handling as the actions menu.
        onActionsMenuItemSelected(id);
    }

    @Override
    public void refreshContent() {
        refreshWalletDetails();
    }

    /**
     * Fetches full details in the background for the wallet held when execute runs. The loading
     * indicator is shown before the fetch and hidden after it, whatever the outcome.
     */
    private void refreshWalletDetails() {
        AsyncTask<GameWallet, Object, GameWallet> task = new AsyncTask<GameWallet, Object, GameWallet>() {
            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            @Override
            protected GameWallet doInBackground(GameWallet... params) {
                GameWallet res;
                try {
                    res = Data.getGameWalletDetails(params[0]);
                } catch (Exception e) {
                    logException(e);
                    res = null;
                }
                return res;
            }

            @Override
            protected void onPostExecute(GameWallet wal) {
                hideLoadingIndicator();
                if (wal == null) {
                    // On failure the fields keep their previous values, and a refresh button is
                    // offered.
                    showMessage(-1, R.string.game_wallet_refresh_error, false);
                    showRefreshButton();
                } else {
                    // On success the fetched wallet replaces the stored one and rewrites every
                    // field.
                    setGameWallet(wal);
                }
            }
        };
        task.execute(gameWallet);
    }
}
