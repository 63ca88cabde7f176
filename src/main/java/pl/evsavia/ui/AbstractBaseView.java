/*
 * A FrameLayout base for screens that keeps a stack of pushed screens as a chain: each view holds
 * at most one view pushed over its own content, and push, pop, top lookup, titles and menus
 * recurse down that chain. Pushing or popping animates the change and reports the new top through
 * topViewChanged, which climbs the view tree to the nearest AbstractBaseView ancestor. The same
 * view runs one loading indicator at a time, either inline or a modal dialog, and a tap-to-retry
 * view that calls refreshContent. The retry view goes into whichever parent last received an
 * inline loading view, so the two share indicatorParent. Exceptions become toasts or alert
 * dialogs.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import pl.evsavia.R;
import pl.evsavia.data.DataException;
import pl.evsavia.ui.view.Menu;
import pl.polidea.utility.notificationcenter.NotificationCenter;

@SuppressWarnings("all")
public class AbstractBaseView extends FrameLayout {

	
	
	/**
	 * Owning activity: it inflates layouts, is the context for dialogs and toasts, and is handed
	 * on to views built around this one.
	 */
	protected AbstractBaseActivity activity;
	
	/**
	 * Next view in the stack, added as a child over this view's own content, or null while nothing
	 * is pushed here; deeper pushes hang off this view's topView, so each level holds at most one.
	 */
	protected AbstractBaseView topView;
	
	/**
	 * Static, so every instance of this class and its subclasses shares one center; screens emit
	 * notifications through it, for example after a rating is added to a category.
	 */
	protected static NotificationCenter notificationCenter = new NotificationCenter();

	
	public AbstractBaseView(AbstractBaseActivity activity) {
		super(activity);
	    this.activity = activity;
	}
	
	public AbstractBaseActivity getActivity() {
		return activity;
	}
	
	/**
	 * Walks to the topmost ancestor and checks whether that one has a parent; a detached tree ends
	 * at an ancestor without one.
	 */
	public boolean isInViewHierarchy() {
		return getRootView().getParent() != null;
	}
	
	
	/**
	 * Does nothing here; subclasses reload their data in it, and the retry view calls it when
	 * tapped.
	 */
	public void refreshContent() {
	}
	
	
	/**
	 * Retry view currently shown, or null; it stays set from being added until hideRefreshButton
	 * starts fading it, which keeps showRefreshButton from adding a second one.
	 */
	private View refreshView;
	
	/**
	 * Inflates a new, unattached view on each call; subclasses may override it to supply a
	 * different retry view.
	 */
	public View getRefreshView() {
		return activity.getLayoutInflater().inflate(R.layout.refresh, null);
	}
	
	/**
	 * Takes down any loading indicator first, then adds the retry view only if none is up, so
	 * repeated calls leave a single button.
	 */
	public void showRefreshButton() {
		hideLoadingIndicator();
		
		if (refreshView == null) {
			refreshView = getRefreshView();
			refreshView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshContent();
				}
			});
			// Index 1 puts the button just above the content at child 0 of the parent the last
			// loading view went to, so it covers what that covered. It needs at least one existing
			// child, or addView throws.
			indicatorParent.addView(refreshView, 1);
		}
	}
	
	public void hideRefreshButton() {
		if (refreshView != null) {
			// Hiding before the fade leaves the view hidden once the animation ends, while its
			// parent still draws it as long as the animation runs.
			refreshView.setVisibility(View.INVISIBLE);
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {
				// Captured now because refreshView is cleared right after the animation starts,
				// long before the end callback runs.
				final View v = refreshView;
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal is posted instead of done inside the callback, so the parent is not
					// changed while the animation is finishing; the view's own parent is used,
					// whatever indicatorParent is by then.
					post( new Runnable() {
						@Override
						public void run() {
							((ViewGroup) v.getParent()).removeView(v);
						}
					});
				}
			});
			refreshView.startAnimation(anim);
			// Cleared at once so a new showRefreshButton can add a fresh view while this one is
			// still fading out.
			refreshView = null;
		}
	}
	
	
	
	@SuppressWarnings("static-method")
	public String getActionBarTitle() {
		// Asks the pushed view, which in this base class asks its own pushed view in turn; with
		// nothing pushed the result is null.
		return topView == null ? null : topView.getActionBarTitle();
	}
	
	@SuppressWarnings("static-method")
	public String getActionBarSubtitle() {
		return topView == null ? null : topView.getActionBarSubtitle();
	}
	
	public Menu getActionsMenu() {
		return topView == null ? null : topView.getActionsMenu();
	}
	
	public void onActionsMenuItemSelected(int itemId) {
		// Selections go to the pushed view, which passes them further down the same way; with
		// nothing pushed they are dropped.
		if (!isViewStackEmpty()) {
			topView.onActionsMenuItemSelected(itemId);
		}
	}
	
	public Menu getOptionsMenu() {
		return topView == null ? null : topView.getOptionsMenu();
	}
	
	public void onOptionsMenuItemSelected(int itemId) {
		if (topView != null) {
			topView.onOptionsMenuItemSelected(itemId);
		}
	}
	
	
	public boolean isViewStackEmpty() {
		return topView == null;
	}
	
	public AbstractBaseView getTopView() {
		// Recurses along the chain; with nothing pushed, this view is its own top.
		return topView != null ? topView.getTopView() : this;
	}
	
	
	/**
	 * Only the level with nothing pushed takes the new view; each level above passes it down.
	 * Example: A has B pushed, then C is pushed on A: A forwards to B, B adopts C, and C becomes
	 * the top.
	 */
	public void pushView(AbstractBaseView view) {
		if (topView == null) {
			topView = view;
			// Clickable so touches on the pushed view are consumed by it and do not reach the
			// content beneath it in this FrameLayout.
			topView.setClickable(true);
			addView(topView);
			topViewChanged( getTopView() );
			
			// Child 0 is taken to be this view's own content, so it must exist before the first
			// push; it fades out over 300 ms and then stays invisible under the pushed view.
			AlphaAnimation anim1 = new AlphaAnimation(1, 0);
			anim1.setDuration(300);
			getChildAt(0).startAnimation(anim1);
			getChildAt(0).setVisibility(View.INVISIBLE);
			
			// Slides the new view in from one full width to the right to its resting place.
			TranslateAnimation anim2 = new TranslateAnimation(getWidth(), 0, 0, 0);
			anim2.setDuration(300);
			topView.startAnimation(anim2);
		} else {
			topView.pushView(view);
		}
	}
	
	/**
	 * Pops the deepest pushed view and returns it, or returns null when nothing is pushed here.
	 */
	public AbstractBaseView popView() {
		AbstractBaseView view;
		if (topView == null) {
			view = null;
		} else if (topView.isViewStackEmpty()) {
			topView.popView();
			view = topView;
			topView = null;
			topViewChanged( getTopView() );
			
			AlphaAnimation anim1 = new AlphaAnimation(0, 1);
			anim1.setDuration(300);
			getChildAt(0).startAnimation(anim1);
			getChildAt(0).setVisibility(View.VISIBLE);
			
			TranslateAnimation anim2 = new TranslateAnimation(0, getWidth(), 0, 0);
			anim2.setDuration(300);
			final AbstractBaseView v = view;
			anim2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Removed only when the slide ends, so it stays drawn while sliding away even
					// though topView is already null.
					removeView(v);
				}
			});
			
			view.startAnimation(anim2);
			
			} else {
			// Something is pushed deeper, so the pop happens at that level and its result is
			// handed back up.
			view = topView.popView();
		}
		
		return view;
	}
	
	/**
	 * Forwards only: skips ordinary ViewGroups up to the nearest AbstractBaseView ancestor and
	 * hands it the new top, which forwards again in turn; ActionBarDecorView also updates its
	 * action bar there.
	 */
	public void topViewChanged(AbstractBaseView topView) {
		for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof AbstractBaseView) {
				((AbstractBaseView)parent).topViewChanged(topView);
				break;
			}
		}
	}
	
	/**
	 * At most one of these is set at a time, because both show methods add an indicator only when
	 * neither is.
	 */
	private View loadingView;
	private Dialog loadingDial;
	/** Where the last loading indicator was shown: a list's container, or this view. */
	private ViewGroup indicatorParent = this;
	
	public View getLoadingView() {
		return activity.getLayoutInflater().inflate(R.layout.loading, null);
	}
	
	/**
	 * ProgressDialog.show builds and displays a dialog with an empty title and the please-wait
	 * text.
	 */
	public Dialog getLoadingDialog() {
		return ProgressDialog.show(activity, "", getResources().getString(R.string.please_wait));
	}
	
	/**
	 * Inline indicator inside another container, inserted at index 1, so that parent needs at
	 * least one child already; if an indicator is already up, nothing changes, not even the
	 * remembered parent.
	 */
	public void showLoadingIndicator(ViewGroup parent) {
		hideRefreshButton();
		
		if (loadingView == null && loadingDial == null) {
			loadingView = getLoadingView();
			parent.addView(loadingView, 1);
			indicatorParent = parent;
		}
	}
	
	public void showLoadingIndicator(boolean modal) {
		hideRefreshButton();
		
		if (loadingView == null && loadingDial == null) {
			// Reset to this view, also when the dialog is used, so a later retry view is added
			// here.
			indicatorParent = this;
			if (modal) {
				loadingDial = getLoadingDialog();
				loadingDial.show();
			} else {
				loadingView = getLoadingView();
				addView(loadingView, 1);
			}
		}
	}
	
	public void hideLoadingIndicator() {
		// Does nothing when no indicator is up, so callers such as showRefreshButton can call it
		// unconditionally.
		if (loadingView != null || loadingDial != null) {
			
			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
				
				AlphaAnimation anim = new AlphaAnimation(1, 0);
				anim.setDuration(300);
				anim.setAnimationListener(new Animation.AnimationListener() {
					// Captured before loadingView is cleared below.
					final View v = loadingView;
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						post( new Runnable() {
							@Override
							public void run() {
								ViewGroup parent = (ViewGroup) v.getParent();
								parent.removeView(v);
							}
						});
					}
				});
				
				loadingView.startAnimation(anim);
				loadingView = null;
			}
			
			// The dialog is dismissed at once, with no fade.
			if (loadingDial != null) {
				loadingDial.dismiss();
				loadingDial = null;
			}
			
		}
	}
	
	
	/**
	 * Modal shows an alert with the title and a single OK button that only closes it; the
	 * non-modal path shows a short toast and ignores the title.
	 */
	public void showMessage(String title, String message, boolean modal) {
		if (modal) {
			new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(android.R.string.ok, null)
				.show();
		} else {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Ids of zero or below stand for no text: showMessage(-1, id, false) gives a null title and a
	 * toast with the message.
	 */
	public void showMessage(int titleResId, int messageResId, boolean modal) {
		showMessage(
			titleResId > 0 ? getResources().getString(titleResId) : null,
			messageResId > 0 ? getResources().getString(messageResId) : null,
			modal
		);
	}
	
	
	// Maps server error numbers to user-facing messages; unknown numbers give null
	public String getStringForException(Exception e) {
		// A null exception gives null; any exception other than DataException gives its own
		// localized message, which may itself be null.
		String s;
		if (e == null) {
			s = null;
		} else if (e instanceof DataException) {
			DataException de = (DataException) e;
			switch (de.getErrorNumber()) {
				case DataException.ERROR_PARSE:
					s = getResources().getString(R.string.error);
					break;
				case DataException.ERROR_INTERNAL:
					s = getResources().getString(R.string.error);
					break;
				case DataException.ERROR_INVALID_PARAMS:
					s = getResources().getString(R.string.error);
					break;
				case DataException.ERROR_METHOD_NOT_FOUND:
					s = getResources().getString(R.string.error);
					break;
				case DataException.ERROR_INVALID_REQUEST:
					s = getResources().getString(R.string.error);
					break;
				case DataException.ERROR_SIGNATURE_DUPLICATE:
					s = getResources().getString(R.string.signature_duplicate);
					break;
				case DataException.ERROR_USER_DOES_NOT_EXIST:
					s = getResources().getString(R.string.email_invalid);
					break;
				case DataException.TRANSACTION_IS_NOT_VALID:
					s = getResources().getString(R.string.invalid_transaction);
					break;
				case DataException.NOT_ENOUGH_SECURITIES_TO_EXECUTE_TRANSACTION:
					s = getResources().getString(R.string.not_enough_securities);
					break;
				case DataException.SECURITIES_NO_DATA_RESULT:
					s = getResources().getString(R.string.no_data);
					break;
				case DataException.TRANSACTION_NOT_EXISTS:
					s = getResources().getString(R.string.transaction_doesnt_exist);
					break;
				case DataException.WALLET_NOT_EXISTS:
					s = getResources().getString(R.string.wallet_doesnt_exist);
					break;
				case DataException.TRANSACTION_IS_NOT_WAITING_TRANSACTION:
					s = getResources().getString(R.string.invalid_transaction);
					break;
				case DataException.EXPIRY_DATE_IS_NOT_VALID:
					s = getResources().getString(R.string.invalid_transaction_date);
					break;
				case DataException.NOT_ENOUGH_GAMESECURITIES_TO_EXECUTE_TRANSACTION:
					s = getResources().getString(R.string.not_enough_securities);
					break;
				case DataException.NOT_ENOUGH_MONEY_TO_EXECUTE_TRANSACTION:
					s = getResources().getString(R.string.not_enough_monej_to_buy);
					break;
				case DataException.GAMESECURITIES_NO_DATA_RESULT:
					s = getResources().getString(R.string.no_data);
					break;
				case DataException.GAMETRANSACTION_NOT_EXISTS:
					s = getResources().getString(R.string.transaction_doesnt_exist);
					break;
				case DataException.GAMEWALLET_NOT_EXISTS:
					s = getResources().getString(R.string.wallet_doesnt_exist);
					break;
				case DataException.INVALID_TRANSACTION_DATE:
					s = getResources().getString(R.string.invalid_transaction_date);
					break;
				case DataException.NOT_ENOUGH_SECURITIES:
					s = getResources().getString(R.string.not_enough_securities);
					break;
				case DataException.ERROR_EMAIL_DOESNT_EXIST:
					s = getResources().getString(R.string.email_invalid);
					break;
				case DataException.ERROR_ACK_FAILED:
					s = getResources().getString(R.string.error);
					break;
				case DataException.ERROR_EMAIL_EXISTS:
					s = getResources().getString(R.string.email_already_exists);
					break;
				case DataException.ERROR_INVALID_EMAIL:
					s = getResources().getString(R.string.email_invalid);
					break;
				case DataException.ERROR_INVALID_PASSWORD:
					s = getResources().getString(R.string.password_invalid);
					break;
				case DataException.ERROR_INVALID_ID:
					s = getResources().getString(R.string.email_invalid);
					break;
				case DataException.ERROR_SERVER:
					s = getResources().getString(R.string.connection_error);
					break;
				case DataException.ERROR_UNKNOWN:
					s = getResources().getString(R.string.error);
					break;
				case DataException.ERROR_PARSING:
					s = getResources().getString(R.string.error);
					break;
				case DataException.ERROR_INVALID_CREDENTIALS:
					s = getResources().getString(R.string.credentials_invalid);
					break;
				default:
					s = null;
					break;
			}
		} else {
			s = e.getLocalizedMessage();
		}
		return s;
	}
	
	/**
	 * Going through post lets any thread call this, such as a background task; the text is looked
	 * up and shown on the UI thread, titled with the app name.
	 */
	public void showExceptionMessage(final Exception e, final boolean modal) {
		post( new Runnable() {
			@Override
			public void run() {
				showMessage(getResources().getString(R.string.app_name), getStringForException(e), modal);
			}
		});
	}
	
	/**
	 * Like the method above, but whenever no text is found, for example for an unknown error
	 * number, the given string resource is shown instead.
	 */
	public void showExceptionMessage(final Exception e, final boolean modal, final int defaultValueResId) {
		post( new Runnable() {
			@Override
			public void run() {
				String exceptionString = getStringForException(e);
				if (exceptionString == null) {
					exceptionString = getResources().getString(defaultValueResId);
				}
				showMessage(getResources().getString(R.string.app_name), exceptionString, modal);
			}
		});
	}
	
	/**
	 * Logs at error level with a fixed tag and the full stack trace.
	 */
	public void logException(Exception e) {
		Log.e("Biznes.pl", "Exception in Biznes.pl", e);
	}
	
	
}
