package pl.evsavia.ui;

import android.os.AsyncTask;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingClassificationType;
import pl.evsavia.data.Transaction;
import pl.evsavia.data.Wallet;

/**
 * Widok opcji transakcji kupna - ma ciut inną logikę działania.
 */
public class BuyTransactionOptionsView extends TransactionOptionsView implements RatingsSearchView.RatingsSearchListener,
		WalletsChooseListView.WalletsChooseListener {

	public BuyTransactionOptionsView(AbstractBaseActivity activity) {
		super(activity);
	}

	@Override
	public void setTransaction(Transaction transaction) {
		// Each missing piece pushes its own chooser. When both are missing, the wallet chooser is
		// pushed last.
		if ((transaction != null) && ((transaction.security == null) || (transaction.security.rating == null))) {
			RatingsSearchView ratingsSearch = new RatingsSearchView(this.activity);
			ratingsSearch.setListener(this);
			ratingsSearch.setRatingsClassificationType(RatingClassificationType.GWP);
			ratingsSearch.refreshContent();
			this.pushView(ratingsSearch); // wybór notowania
		}
		if ((transaction != null) && ((transaction.security == null) || (transaction.security.wallet == null))) {
			WalletsChooseListView walletChoose = new WalletsChooseListView(this.activity);
			walletChoose.setListener(this);
			walletChoose.refreshContent();
			this.pushView(walletChoose); // wybór portfela
		}
		super.setTransaction(transaction);
	}

	@Override
	public String getActionBarTitle() {
		return this.getResources().getString(R.string.purchase);
	}

	@Override
	public void onRatingSelected(Rating rating) {
		if ((this.transaction == null) || (this.transaction.security == null)) {
			return;
		}
		this.transaction.security.rating = rating;
		this.setTransaction(this.transaction);
		this.popView();
	}

	@Override
	public void onWalletSelected(Wallet wallet) {
		if ((this.transaction == null) || (this.transaction.security == null)) {
			return;
		}
		this.transaction.security.wallet = wallet;
		// Rebuilt and popped without pushing a chooser or leaving: the rating chooser may still be
		// waiting beneath.
		super.setTransaction(this.transaction);
		super.popView();
	}

	@Override
	public AbstractBaseView popView() {
		// Leaving the screen happens only when a view was actually popped and the transaction is
		// still incomplete. A null result never closes the screen.
		AbstractBaseView v = super.popView();
		if ((v != null)
				&& ((this.transaction == null) || (this.transaction.security == null)
						|| (this.transaction.security.wallet == null) || (this.transaction.security.rating == null))) {
			this.activity.onBackPressed(); // brak transakcji, papieru, portfela lub notowania - wyjdź z ekranu
		}
		return v;
	}

	@Override
	protected void saveChanges() {
		// Rating is not checked here. Only a missing wallet stops the save.
		if ((this.transaction == null) || (this.transaction.security == null)
				|| (this.transaction.security.wallet == null)) {
			return;
		}
		try {
			this.transaction.transactionDate = this.date;
			// A comma is accepted as the decimal separator, so "12,5" parses as 12.5. Any parse
			// failure aborts the save. Fields assigned before the failing one stay on the
			// transaction.
			this.transaction.unitPrice = Float.parseFloat(this.priceEdit.getText().toString().replace(',', '.'));
			this.transaction.commision = Float.parseFloat(this.provisionEdit.getText().toString().replace(',', '.'));
			this.transaction.numberOfValues = Integer.parseInt(this.valueCountEdit.getText().toString());
		} catch (Exception e) {
			this.showMessage(-1, R.string.invalid_data, false);
			this.logException(e);
			return;
		}
		if (!this.validateForm()) {
			return; // formularz niepoprawny - nie zapisuj
		}
		AsyncTask<Transaction, Object, Transaction> task = new AsyncTask<Transaction, Object, Transaction>() {

			@Override
			protected Transaction doInBackground(Transaction... params) {
				try {
					Transaction transaction = params[0];
					// An id of zero or less marks a new transaction. An existing one is created
					// again and then deleted rather than edited in place, so a refused one stays.
					if (transaction.id <= 0) {
						Data.createBuyTransactionInWallet(transaction, transaction.security.wallet);
					} else {
						Data.createBuyTransactionInWallet(transaction, transaction.security.wallet);
						Data.deleteTransaction(transaction); // przy uaktualnianiu transakcji dodaj ją od
																// nowa i usuń starą
					}
					return transaction;
				} catch (Exception e) {
					BuyTransactionOptionsView.this.logException(e);
					// Null tells onPostExecute that the save failed.
					return null;
				}
			}

			@Override
			protected void onPreExecute() {
				BuyTransactionOptionsView.this.showLoadingIndicator(true);
			}

			@Override
			protected void onPostExecute(Transaction trans) {
				BuyTransactionOptionsView.this.hideLoadingIndicator();
				if (trans == null) {
					BuyTransactionOptionsView.this.showMessage(-1, R.string.save_changes_error, false);
				} else {
					// The notification goes out before leaving the screen so listening views can
					// refresh.
					BuyTransactionOptionsView.notificationCenter.emitNotification(
							TransactionOptionsChangedNotification.class, new TransactionOptionsChangedNotification());
					BuyTransactionOptionsView.this.activity.onBackPressed(); // gdy operacja się udała - wyjdź z ekranu
				}
			}
		};
		task.execute(this.transaction);
	}
}
