/*
 * Shows statistics for one wallet and keeps them current. setWallet writes every field from the
 * wallet and, if the wallet lacks full details, starts refreshWalletDetails. That background fetch
 * from Data comes back through setWallet, so a summary wallet appears at once and is then replaced
 * by its detailed version. Three notification listeners registered in the constructor re-run the
 * fetch while the view is attached, on rating, wallet option and transaction changes. Each fetch
 * uses the wallet field, so setWallet must run before any refresh.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.util.Date;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Wallet;
import pl.evsavia.ui.view.ValueTextView;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class WalletStatisticsView extends AbstractBaseView {

    private final TextView nameTxt;
    private final TextView investPeriodTxt;
    private final TextView currencyTxt;
    private final ValueTextView dailyChangeTxt;
    private final ValueTextView dailyChangePercTxt;
    private final ValueTextView bestScoreTxt;
    private final TextView bestScoreShortNameTxt;
    private final ValueTextView worseScoreTxt;
    private final TextView worseScoreShortNameTxt;
    private final ValueTextView walletValueTxt;
    private final ValueTextView valuePurchaseTxt;
    private final ValueTextView purchaseProvisionTxt;
    private final ValueTextView saleProvisionTxt;
    private final ValueTextView totalCostTxt;
    private final ValueTextView incomeTxt;
    private final ValueTextView returnTxt;
    private Wallet wallet;

    public WalletStatisticsView(final AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.wallet_stats, this);

        nameTxt = (TextView) findViewById(R.id.name_txt);
        investPeriodTxt = (TextView) findViewById(R.id.invest_period_txt);
        currencyTxt = (TextView) findViewById(R.id.currency_txt);
        dailyChangeTxt = (ValueTextView) findViewById(R.id.daily_change_txt);
        dailyChangePercTxt = (ValueTextView) findViewById(R.id.daily_change_perc);
        bestScoreTxt = (ValueTextView) findViewById(R.id.best_score_txt);
        bestScoreShortNameTxt = (TextView) findViewById(R.id.best_score_short_name_txt);
        worseScoreTxt = (ValueTextView) findViewById(R.id.worse_score_txt);
        worseScoreShortNameTxt = (TextView) findViewById(R.id.worse_score_short_name_txt);
        walletValueTxt = (ValueTextView) findViewById(R.id.wallet_value_txt);
        valuePurchaseTxt = (ValueTextView) findViewById(R.id.value_purchase_txt);
        purchaseProvisionTxt = (ValueTextView) findViewById(R.id.purchase_provision_txt);
        saleProvisionTxt = (ValueTextView) findViewById(R.id.sale_provision_txt);
        totalCostTxt = (ValueTextView) findViewById(R.id.total_cost_txt);
        incomeTxt = (ValueTextView) findViewById(R.id.income_txt);
        returnTxt = (ValueTextView) findViewById(R.id.return_txt);

        // Each listener removes itself only on the first notification that arrives after the view
        // has left the hierarchy. Until then it stays registered and keeps a reference to this
        // view.
        notificationCenter.registerListener(RatingsChangedNotification.class, new NotificationCenter.NotificationListener<RatingsChangedNotification>() {

            @Override
            public void notificationReceived(final RatingsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(RatingsChangedNotification.class, this);
                } else {
                    refreshContent();
                }
            }
        });
        notificationCenter.registerListener(WalletOptionsChangedNotification.class, new NotificationCenter.NotificationListener<WalletOptionsChangedNotification>() {

            @Override
            public void notificationReceived(final WalletOptionsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(WalletOptionsChangedNotification.class, this);
                } else {
                    refreshContent();
                }
            }
        });
        notificationCenter.registerListener(TransactionOptionsChangedNotification.class, new NotificationCenter.NotificationListener<TransactionOptionsChangedNotification>() {

            @Override
            public void notificationReceived(final TransactionOptionsChangedNotification notification) {
                if (!isInViewHierarchy()) {
                    notificationCenter.unregisterListener(TransactionOptionsChangedNotification.class, this);
                } else {
                    refreshContent();
                }
            }
        });
    }

    /**
     * Every widget is written on each call, so a null wallet blanks them all: text fields get null
     * and value fields get Float.NaN. topViewChanged runs while the fields still hold the previous
     * wallet.
     */
    public void setWallet(final Wallet wallet) {
        this.wallet = wallet;
        topViewChanged(this);

        nameTxt.setText(wallet == null ? null : wallet.title);
        if (wallet == null) {
            investPeriodTxt.setText(null);
        } else {
            // whole days since the wallet was created
            final int days = (int) ((new Date().getTime() - wallet.creationDate.getTime()) / DateUtils.DAY_IN_MILLIS);
            // The division truncates: a wallet created 36 hours ago gives 129,600,000 / 86,400,000
            // = 1 day. The count both picks the plural form and fills in the number.
            investPeriodTxt.setText(activity.getResources().getQuantityString(R.plurals.number_of_days, days, days));
        }
        currencyTxt.setText(wallet == null ? null : wallet.currency);
        dailyChangeTxt.setValue(wallet == null ? Float.NaN : wallet.dailyChangeValue);
        dailyChangePercTxt.setValue(wallet == null ? Float.NaN : wallet.dailyChangePercent);
        bestScoreTxt.setValue(wallet == null ? Float.NaN : wallet.bestSecurityValue);
        bestScoreShortNameTxt.setText(wallet == null ? null : wallet.bestSecurityShortName);
        worseScoreTxt.setValue(wallet == null ? Float.NaN : wallet.worstSecurityValue);
        worseScoreShortNameTxt.setText(wallet == null ? null : wallet.worstSecurityShortName);
        walletValueTxt.setValue(wallet == null ? Float.NaN : wallet.totalValue);
        valuePurchaseTxt.setValue(wallet == null ? Float.NaN : wallet.cashValue);
        purchaseProvisionTxt.setValue(wallet == null ? Float.NaN : wallet.allBuyTransactionsCommission);
        saleProvisionTxt.setValue(wallet == null ? Float.NaN : wallet.allSellTransactionsCommission);
        totalCostTxt.setValue(wallet == null ? Float.NaN : wallet.costsOfBuying);
        incomeTxt.setValue(wallet == null ? Float.NaN : wallet.lossOrProfitValue);
        returnTxt.setValue(wallet == null ? Float.NaN : wallet.returnOfInvestment);
        // This is the only place a refresh starts from this method. A fetched wallet passes back
        // through here, so the cycle ends once Data returns a wallet with fullDetails set, and a
        // null wallet never starts a fetch.
        if (wallet != null && !wallet.fullDetails) {
            refreshContent();
        }
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.wallet_stats);
    }

    @Override
    public String getActionBarSubtitle() {
        // The subtitle follows whichever wallet setWallet last stored, and is null when there is
        // none.
        return wallet == null ? null : wallet.title;
    }

    @Override
    public void refreshContent() {
        refreshWalletDetails();
    }

    /**
     * The wallet is read when execute is called, not when the result arrives. If the field is
     * null, null is what gets passed to Data.getWalletDetails.
     */
    private void refreshWalletDetails() {
        final AsyncTask<Wallet, Object, Wallet> task = new AsyncTask<Wallet, Object, Wallet>() {

            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            @Override
            protected Wallet doInBackground(final Wallet... params) {
                try {
                    return Data.getWalletDetails(params[0]);
                } catch (final Exception e) {
                    logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Wallet wal) {
                hideLoadingIndicator();
                if (wal == null) {
                    showMessage(-1, R.string.wallet_refresh_error, false);
                    showRefreshButton();
                } else {
                    // Success goes through setWallet, which redraws every field and replaces the
                    // wallet field with the fetched object.
                    setWallet(wal);
                }
            }
        };
        task.execute(wallet);
    }

}
