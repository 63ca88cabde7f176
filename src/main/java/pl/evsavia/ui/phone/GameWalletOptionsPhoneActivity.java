/*
 * Shows the options screen for the GameWallet passed to this activity, wrapped in an action bar
 * decoration.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.GameWallet;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.GameWalletOptionsView;

public class GameWalletOptionsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The passed object must be a GameWallet, or this cast throws.
		GameWallet gameWallet = (GameWallet) getPassedObject();
		GameWalletOptionsView gameWalletOptions = new GameWalletOptionsView(this);
		gameWalletOptions.setGameWallet(gameWallet);
		setContentView(new ActionBarDecorView(gameWalletOptions));
	}
}
