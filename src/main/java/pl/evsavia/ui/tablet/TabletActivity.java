/*
 * Serves as the tablet base activity: it opens sign-in, registration and similar forms as sized
 * dialogs and starts the welcome and main screens as separate activities. Every dialog is pushed
 * onto a stack together with its content view. A back press first lets the topmost dialog's view
 * pop its own inner stack, and it dismisses that dialog only when nothing is left to pop. A
 * crash-reporting session is opened in onCreate and closed in onDestroy.
 */
package pl.evsavia.ui.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Window;

import com.bugsense.trace.BugSenseHandler;

import java.util.Stack;

import pl.evsavia.data.Alert;
import pl.evsavia.data.Chart;
import pl.evsavia.data.EBI;
import pl.evsavia.data.ESPI;
import pl.evsavia.data.GameSecurity;
import pl.evsavia.data.GameTransaction;
import pl.evsavia.data.GameWallet;
import pl.evsavia.data.News;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingNews;
import pl.evsavia.data.Security;
import pl.evsavia.data.Transaction;
import pl.evsavia.data.Wallet;
import pl.evsavia.ui.AbstractBaseActivity;
import pl.evsavia.ui.AbstractBaseView;
import pl.evsavia.ui.AbstractBaseViewDialog;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.ConditionsView;
import pl.evsavia.ui.LoginView;
import pl.evsavia.ui.RegisterView;
import pl.evsavia.ui.ResetPasswordView;

public class TabletActivity extends AbstractBaseActivity {

	/**
	 * Kept in show order, so the top of the stack is always the most recently shown dialog, which
	 * back presses act on.
	 */
	private final Stack<Pair<AbstractBaseViewDialog, AbstractBaseView>> dialogs = new Stack<Pair<AbstractBaseViewDialog, AbstractBaseView>>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opens the crash-reporting session that onDestroy closes.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		// A window feature must be requested before any content view is set, so this request stays
		// in onCreate ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		BugSenseHandler.closeSession(this);
	}

	public void showDialog(final AbstractBaseView view) {
		// Dialogs shown without an explicit size get 400 by 500.
		showDialog(view, 400, 500);
	}

	public void showDialog(final AbstractBaseView view, final int w,
			final int h) {
		final AbstractBaseViewDialog dialog = new AbstractBaseViewDialog(this);
		dialog.setView(view, w, h);
		dialog.show();
		// The content view is pushed with its dialog so onBackPressed can ask that view to pop
		// before dismissing.
		dialogs.push(new Pair<AbstractBaseViewDialog, AbstractBaseView>(dialog, view));
	}

	@Override
	public void onBackPressed() {
		// Example: a dialog whose view has one nested screen needs two back presses; the first
		// pops the nested screen, and the second gets null, dismisses the dialog and removes it
		// from the stack.
		if (!dialogs.empty()) {
			final AbstractBaseViewDialog dialog = dialogs.peek().first;
			final AbstractBaseView view = dialogs.peek().second;

			if (view.popView() == null) {
				dialog.dismiss();
				dialogs.pop();
			}
		} else {
			// Only with no dialog open does back reach the default activity handling.
			super.onBackPressed();
		}
	}

	@Override
	public void showWelcome() {
		// Starts the welcome activity without finishing this one.
		startActivity(new Intent(this, WelcomeTabletActivity.class));
	}

	@Override
	public void showRegisterForm() {
		final RegisterView register = new RegisterView(this);
		// Registration, login and password reset use fixed, shorter heights (280, 250 and 160)
		// instead of the 500 default.
		showDialog(new ActionBarDecorView(register), 400, 280);
	}

	@Override
	public void showLoginForm() {
		final LoginView login = new LoginView(this);
		showDialog(new ActionBarDecorView(login), 400, 250);
	}

	@Override
	public void showConditions() {
		final ConditionsView cond = new ConditionsView(this);
		showDialog(new ActionBarDecorView(cond));
	}

	@Override
	public void showResetPasswordForm() {
		final ResetPasswordView resetPass = new ResetPasswordView(this);
		showDialog(new ActionBarDecorView(resetPass), 400, 160);
	}

	@Override
	public void showMain() {
		startActivity(new Intent(this, MainTabletActivity.class));
	}

	@Override
	public void showNewsContentOptions() {
	}

	@Override
	public void showNewsDetails(final News news) {
	}

	@Override
	public void showRatingsContentOptions() {
	}

	@Override
	public void showRatingDetails(final Rating rating) {
	}

	@Override
	public void showChart(final Chart chart) {
	}

	@Override
	public void showAddRatingToCategory(final Rating rating) {
	}

	@Override
	public void showESPIDetails(final ESPI espi) {
	}

	@Override
	public void showEBIDetails(final EBI ebi) {
	}

	@Override
	public void showRatingNewsDetails(final RatingNews ratingNews) {
	}

	@Override
	public void showWalletDetails(final Wallet wallet) {
	}

	@Override
	public void hideWalletDetails() {
	}

	@Override
	public void showWalletStatistics(final Wallet wallet) {
	}

	@Override
	public void showWalletOptions(final Wallet wallet) {
	}

	@Override
	public void showSecurityDetails(final Security security) {
	}

	@Override
	public void hideSecurityDetails() {
	}

	@Override
	public void showBuyTransactionOptions(final Transaction transaction) {
	}

	@Override
	public void showAlertOptions(final Alert alert) {
	}

	@Override
	public void showGameWalletDetails(final GameWallet gameWallet) {
	}

	@Override
	public void hideGameWalletDetails() {
	}

	@Override
	public void showGameWalletStatistics(final GameWallet gameWallet) {
	}

	@Override
	public void showGameSecurityDetails(final GameSecurity gameSecurity) {
	}

	@Override
	public void showGameTransactionDetails(final GameTransaction gameTransaction) {
	}

	@Override
	public void showGameWalletOptions(final GameWallet gameWallet) {
	}

	@Override
	public void showGameWalletTransactionsHistory(final GameWallet gameWallet) {
	}

	@Override
	public void showGameBuyTransactionOptions(final GameTransaction transaction) {
	}

	@Override
	public void showGameSaleTransactionOptions(final GameTransaction transaction) {
	}

	@Override
	public void showOptions() {
	}
}
