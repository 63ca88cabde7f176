/*
 * Opens the game transaction options in SELL mode for the GameTransaction passed in. It differs
 * from the buy screen only in the mode constant given to GameTransactionOptionsView.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.GameTransaction;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.GameTransactionOptionsView;

public class GameSaleTransactionOptionsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The passed object must be a GameTransaction, or this cast throws.
		GameTransaction transaction = (GameTransaction) getPassedObject();
		GameTransactionOptionsView gameTransactionsOptions = new GameTransactionOptionsView(this,
				GameTransactionOptionsView.GameTransactionOptionsViewType.SELL);
		gameTransactionsOptions.setGameTransaction(transaction);
		setContentView(new ActionBarDecorView(gameTransactionsOptions));
	}
}
