/*
 * Opens the options screen for the Transaction passed to this activity, wrapped in an action bar
 * decoration.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;

import pl.evsavia.data.Transaction;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.BuyTransactionOptionsView;

public class BuyTransactionOptionsPhoneActivity extends PhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The passed object must be a Transaction; any other type makes this cast throw a
		// ClassCastException.
		Transaction transaction = (Transaction) getPassedObject();
		BuyTransactionOptionsView transactionsOptionsView = new BuyTransactionOptionsView(this);
		transactionsOptionsView.setTransaction(transaction);
		setContentView(new ActionBarDecorView(transactionsOptionsView));
	}
}
