/*
 * Opens the options for one wallet as its own activity: onCreate casts the object passed by the
 * previous screen to Wallet and shows it in a view wrapped in the action bar decoration.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.Wallet;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.WalletOptionsView;

/**
 * Phone specific implementation for {@link WalletOptionsView}.
 */
public class WalletOptionsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Wallet wallet = (Wallet)getPassedObject();
		WalletOptionsView walletOptionsView = new WalletOptionsView(this);
		walletOptionsView.setWallet(wallet);
		setContentView(new ActionBarDecorView(walletOptionsView));
	}
}
