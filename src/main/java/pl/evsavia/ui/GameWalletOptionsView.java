/*
 * Edits a game wallet's title and deletes the wallet, each through a background Data call. Saving
 * creates the wallet when its id is not positive and edits it otherwise, then goes back and emits
 * GameWalletOptionsChangedNotification. Deleting is reached through a confirmation dialog, and on
 * success it emits GameWalletDeletedNotification before going back.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.GameWallet;

public class GameWalletOptionsView extends AbstractBaseView {

	private final TextView titleText;
	private final View deleteBtn;
	/**
	 * Set by setGameWallet; while null, save and delete do nothing.
	 */
	private GameWallet gameWallet;

	public GameWalletOptionsView(final AbstractBaseActivity activity) {
		super(activity);

		activity.getLayoutInflater().inflate(R.layout.game_wallet_options, this);

		titleText = (TextView) findViewById(R.id.title_edit);
		deleteBtn = findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder dialBuilder = new AlertDialog.Builder(activity);
				dialBuilder.setMessage(R.string.really_delete);
				dialBuilder.setTitle(R.string.deleting);
				// Only the positive button deletes; cancelling the dialog or pressing back
				// dismisses it without a request.
				dialBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteGameWallet();
					}
				});
				dialBuilder.setNegativeButton(R.string.cancel, null);
				dialBuilder.setCancelable(true);
				dialBuilder.create().show();
			}
		});

		final View okBtn = findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});
		final View cancelBtn = findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}

	public void setGameWallet(GameWallet gameWallet) {
		this.gameWallet = gameWallet;
		titleText.setText(gameWallet == null ? null : gameWallet.title);
		// A wallet with id 0 has not been created, so delete is hidden for it; INVISIBLE keeps the
		// button's layout space.
		deleteBtn.setVisibility(gameWallet == null || gameWallet.id == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.game_wallet_options);
	}

	private void saveChanges() {
		if (gameWallet != null) {
			// Titles made only of whitespace are rejected. Other titles are stored untrimmed, so "
			// Mine " is saved with its spaces.
			if (TextUtils.isEmpty(titleText.getText().toString().trim())) {
				showMessage(-1, R.string.specify_game_wallet_name, false);
			} else {
				// The title is written into the shared wallet object before the request, so it
				// stays changed even if saving fails.
				gameWallet.title = titleText.getText().toString();
				final AsyncTask<GameWallet, Object, GameWallet> task = new AsyncTask<GameWallet, Object, GameWallet>() {

					@Override
					protected void onPreExecute() {
						showLoadingIndicator(true);
					}

					@Override
					protected GameWallet doInBackground(GameWallet... params) {
						GameWallet wallet;
						try {
							wallet = params[0];
							// A non-positive id marks a wallet not yet stored, which is created
							// rather than edited.
							if (wallet.id <= 0) {
								Data.createUserGameWallet(wallet);
							} else {
								Data.editUserGameWallet(wallet);
							}
						} catch (Exception e) {
							logException(e);
							// A null result tells onPostExecute that the request failed.
							wallet = null;
						}
						return wallet;
					}

					@Override
					protected void onPostExecute(GameWallet wal) {
						hideLoadingIndicator();
						if (wal == null) {
							showMessage(-1, R.string.game_wallet_save_error, false);
						} else {
							// Goes back first, then emits, so listeners refresh after this screen
							// has closed.
							activity.onBackPressed();
							notificationCenter.emitNotification(GameWalletOptionsChangedNotification.class, new GameWalletOptionsChangedNotification());
						}
					}
				};
				task.execute(gameWallet);
			}
		}
	}

	protected void deleteGameWallet() {
		if (gameWallet != null) {
			final AsyncTask<GameWallet, Object, GameWallet> task = new AsyncTask<GameWallet, Object, GameWallet>() {

				@Override
				protected void onPreExecute() {
					showLoadingIndicator(true);
				}

				@Override
				protected GameWallet doInBackground(GameWallet... params) {
					GameWallet wallet;
					try {
						wallet = params[0];
						Data.deleteUserGameWallet(wallet);
					} catch (Exception e) {
						logException(e);
						wallet = null;
					}
					return wallet;
				}

				@Override
				protected void onPostExecute(GameWallet result) {
					hideLoadingIndicator();
					if (result == null) {
						showMessage(-1, R.string.game_wallet_delete_error, false);
					} else {
						// Emitted before going back. GameWalletDetailsView reacts by calling
						// hideGameWalletDetails, and only while it is still in the view hierarchy.
						GameWalletOptionsView.notificationCenter.emitNotification(GameWalletDeletedNotification.class,
								new GameWalletDeletedNotification());
						activity.onBackPressed();
					}
				}
			};
			task.execute(gameWallet);
		}
	}
}
