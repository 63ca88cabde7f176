/*
 * Hosts the wallet statistics view as a separate activity, fed with the Wallet passed by the
 * previous screen, unlike PhoneActivity.showWalletStatistics, which pushes the same view in place.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.Wallet;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.WalletStatisticsView;

/**
 * Phone specific implementation for {@link WalletStatisticsView}.
 */
public class WalletStatisticsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Wallet wallet = (Wallet)getPassedObject();
		WalletStatisticsView walletStatisticsView = new WalletStatisticsView(this);
		walletStatisticsView.setWallet(wallet);
		setContentView(new ActionBarDecorView(walletStatisticsView));
	}
}
