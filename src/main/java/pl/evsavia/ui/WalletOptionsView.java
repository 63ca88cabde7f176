/*
 * Edits the title of one wallet and then saves or deletes it through Data on a background task.
 * setWallet must be called first: it fills the title field, keeps the wallet that saveChanges and
 * deleteWallet act on, and shows the delete button only for a wallet with a positive id. The
 * cancel button, a successful save and a successful delete all go back through the activity's back
 * handling. Each success also emits a notification that the list and statistics views listen for
 * so they can refresh. While no wallet is set, OK and a confirmed delete do nothing.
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
import pl.evsavia.data.Wallet;

public class WalletOptionsView extends AbstractBaseView {

    private final TextView titleText;
    private final View deleteBtn;
    private Wallet wallet;

    public WalletOptionsView(final AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.wallet_options, this);

        titleText = (TextView) findViewById(R.id.title_edit);
        deleteBtn = findViewById(R.id.delete_btn);

        // Deletion asks for confirmation first; only the positive button reaches deleteWallet,
        // while the negative button or a back-cancel just closes the dialog.
        deleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                final AlertDialog.Builder dialBuilder = new AlertDialog.Builder(activity);
                dialBuilder.setTitle(R.string.deleting);
                dialBuilder.setMessage(R.string.really_delete);
                dialBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        deleteWallet();
                    }
                });
                dialBuilder.setNegativeButton(R.string.cancel, null);
                dialBuilder.setCancelable(true);
                dialBuilder.create().show();
            }
        });

        final View okBtn = findViewById(R.id.ok_btn);
        final View cancelBtn = findViewById(R.id.cancel_btn);

        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                saveChanges();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * A null wallet clears the title. An id of zero or below marks a wallet that is not yet stored
     * and so has nothing to delete, so the button is made invisible but keeps its space in the
     * layout.
     */
    public void setWallet(final Wallet wallet) {
        this.wallet = wallet;
        titleText.setText(wallet == null ? null : wallet.title);
        deleteBtn.setVisibility(wallet == null || wallet.id <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.wallet_options);
    }

    private void saveChanges() {
        if (wallet != null) {
            // The blank check uses the trimmed text, so "   " is rejected with a message, but the
            // stored title is the untrimmed text, so " Main " is saved with its spaces.
            if (TextUtils.isEmpty(titleText.getText().toString().trim())) {
                showMessage(-1, R.string.specify_wallet_name, false);
            } else {
                // The title is written into the shared wallet object on the UI thread before the
                // task starts, so the object keeps the new title even if the save later fails.
                wallet.title = titleText.getText().toString();
                final AsyncTask<Wallet, Object, Wallet> task = new AsyncTask<Wallet, Object, Wallet>() {

                    @Override
                    protected void onPreExecute() {
                        showLoadingIndicator(true);
                    }

                    @Override
                    protected Wallet doInBackground(final Wallet... params) {
                        try {
                            final Wallet wallet = params[0];
                            // This follows the same id rule as setWallet: an id of zero or below
                            // is created, and a positive id is edited.
                            if (wallet.id <= 0) {
                                Data.createUserWallet(wallet);
                            } else {
                                Data.editUserWallet(wallet);
                            }
                            return wallet;
                        } catch (final Exception e) {
                            logException(e);
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(final Wallet wal) {
                        hideLoadingIndicator();
                        if (wal == null) {
                            showMessage(-1, R.string.save_changes_error, false);
                        } else {
                            // The notification lets the wallets list and statistics views reload
                            // with the new title before this view is left.
                            notificationCenter.emitNotification(WalletOptionsChangedNotification.class, new WalletOptionsChangedNotification());
                            activity.onBackPressed();
                        }
                    }
                };
                task.execute(wallet);
            }
        }
    }

    /**
     * This is reached only from the confirmation dialog. It runs the delete in the background and,
     * on success, leaves this view and emits the deletion notification that the wallets list
     * refreshes on.
     */
    protected void deleteWallet() {
        if (wallet != null) {
            final AsyncTask<Wallet, Object, Wallet> task = new AsyncTask<Wallet, Object, Wallet>() {

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(true);
                }

                @Override
                protected Wallet doInBackground(final Wallet... params) {
                    try {
                        final Wallet wallet = params[0];
                        Data.deleteUserWallet(wallet);
                        return wallet;
                    } catch (final Exception e) {
                        logException(e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final Wallet wal) {
                    hideLoadingIndicator();
                    if (wal == null) {
                        showMessage(-1, R.string.delete_error, false);
                    } else {
                        activity.onBackPressed();
                        notificationCenter.emitNotification(WalletDeletedNotification.class, new WalletDeletedNotification());
                    }
                }
            };
            task.execute(wallet);
        }
    }

}
