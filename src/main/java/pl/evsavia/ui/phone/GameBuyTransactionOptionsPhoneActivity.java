/*
 * Opens the game transaction options in BUY mode for the GameTransaction passed in. It differs
 * from the sale screen only in the mode constant given to GameTransactionOptionsView.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.GameTransaction;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.GameTransactionOptionsView;

public class GameBuyTransactionOptionsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The passed object must be a GameTransaction, or this cast throws.
		GameTransaction transaction = (GameTransaction) getPassedObject();
		GameTransactionOptionsView gameTransactionsOptions = new GameTransactionOptionsView(this,
				GameTransactionOptionsView.GameTransactionOptionsViewType.BUY);
		gameTransactionsOptions.setGameTransaction(transaction);
		setContentView(new ActionBarDecorView(gameTransactionsOptions));
	}
}
