/*
 * Base for the app's screens. Subclasses supply the navigation methods, and this class sends the
 * options menu and back button to the current AbstractBaseView and runs periodic background work.
 * Ratings refresh uses a per-activity Timer that posts a RatingsChangedNotification on the view's
 * thread at the interval set in the user's options. Usage reporting uses static timers shared by
 * all activities: onResume may send a got-focus event, records focus every second and reports
 * has-focus every minute, and onPause stops both timers and stamps the pause time. A static slot
 * hands one object from one activity to the next.
 */
package pl.evsavia.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import pl.evsavia.data.Alert;
import pl.evsavia.data.Chart;
import pl.evsavia.data.Data;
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
import pl.evsavia.kropka.KropkaUtils;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;

/**
 * Aktywność podstawowa z główną logiką aplikacji
 */
public abstract class AbstractBaseActivity extends Activity {

	/**
	 * Set only by setContentView(AbstractBaseView); other setContentView overloads leave it null,
	 * which the menu and back handlers check for.
	 */
	private AbstractBaseView contentView;
	private Menu optionsMenu;
	
	/*
	 * Obsługa autorefreshowania notowań
	 */
	private Timer timer;
	
	/*
	 * Czas zatrzymania
	 */
	private static long lastPause = 0;
	
	/*
	 * Obsługa KROPKI
	 */
	private static Timer hasFocusTimer;
	/**
	 * Static so the reporting timers outlive a single activity; whichever activity resumes next
	 * cancels and replaces them.
	 */
	private static Timer sendHasFocusTimer;

	public abstract void showMain ();
	
	public abstract void showWelcome ();
	
	public abstract void showLoginForm ();
	
	public abstract void showRegisterForm ();
	
	public abstract void showResetPasswordForm();

	public abstract void showConditions ();
	
	public abstract void showOptions ();
	
	public abstract void showSecurityDetails (Security security);
	
	public abstract void hideSecurityDetails ();
	
	public abstract void showWalletDetails (Wallet wallet);
	
	public abstract void hideWalletDetails ();
	
	public abstract void showGameWalletDetails (GameWallet gameWallet);
	
	public abstract void hideGameWalletDetails ();
	
	public abstract void showGameSecurityDetails (GameSecurity sec);
	
	public abstract void showRatingDetails (Rating rating);
	
	public abstract void showNewsDetails (News news);

	public abstract void showRatingNewsDetails (RatingNews news);
	
	public abstract void showESPIDetails (ESPI espi);
	
	public abstract void showEBIDetails (EBI ebi);
	
	public abstract void showChart (Chart chart);
	
	public abstract void showBuyTransactionOptions (Transaction transaction);
	
	public abstract void showGameBuyTransactionOptions (GameTransaction trans);
	
	public abstract void showGameSaleTransactionOptions (GameTransaction trans);
	
	public abstract void showGameTransactionDetails (GameTransaction trans);
	
	public abstract void showAddRatingToCategory (Rating rating);
	
	public abstract void showWalletOptions (Wallet wallet);
	
	public abstract void showGameWalletOptions (GameWallet gameWallet);
	
	public abstract void showRatingsContentOptions();
	
	public abstract void showNewsContentOptions();
	
	public abstract void showAlertOptions (Alert alert);
	
	public abstract void showWalletStatistics (Wallet wallet);
	
	public abstract void showGameWalletStatistics (GameWallet gameWallet);
	
	public abstract void showGameWalletTransactionsHistory (GameWallet gameWallet);
	
	/**
	 * Obiekt przekazywany pomiędzy aktywnościami.
	 */
	private static Object passedObj; 
	
	/**
	 * There is a single slot: a later call overwrites the previous object, and reading it does not
	 * clear it.
	 */
	protected static void passObject (Object o) {
		passedObj = o;
	}
	
	protected static Object getPassedObject () {
		return passedObj;
	}
	
	/**
	 * Uruchamianie okresowego odświeżania notowań
	 */
	public void startRatingsAutoRefreshing () {
		// Login state and options are read on a background thread; when logged out or on any
		// failure the interval falls back to one minute.
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer> () {

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					if (!Data.isUserLogged()) {
						return 1;
					}
					return Data.getOptions().ratingsRefresh;
				} catch(Exception e) {
					getContentView().logException(e);
					return 1;
				}
			}
			
			protected void onPostExecute(Integer timeout) {
				
				// Any running timer is cancelled first, so repeated calls leave at most one
				// refresh timer.
				stopRatingsAutoRefreshing();
				
				// The interval is in minutes and zero or less disables refreshing; e.g. 5 gives
				// 300000 ms for both the first delay and the period.
				if (timeout > 0) {
					timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							AbstractBaseView content = getContentView();
							// TimerTask runs on the timer's own thread, so the notification is
							// posted to the view's thread.
							content.post(new Runnable() {
								
								@Override
								public void run() {
									//emitowanie notyfikacji uruchamiającej odnawianie tabeli
									AbstractBaseView.notificationCenter.emitNotification(RatingsChangedNotification.class, new RatingsChangedNotification());
								}
							});
						}
					}, timeout *60l * 1000l, timeout *60l * 1000l);
					
				} 
				
			}
			
		};
		
		task.execute();
	}
	
	public void stopRatingsAutoRefreshing () {
		if(timer != null) {
			// cancel stops future runs; a task already running may still finish.
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}
	

	public AbstractBaseView getContentView () {
		return contentView;
	}
	
	public void setContentView (AbstractBaseView view) {
		super.setContentView(view);
		contentView = view;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		// The menu is rebuilt from the view's current menu every time it is shown; returning false
		// when there is none keeps the menu hidden.
		if (getContentView() != null) {
			optionsMenu = getContentView().getOptionsMenu();
			if (optionsMenu != null) {
				menu.clear();
				addMenuItemsFromMenu(menu, optionsMenu);
				return true;	
			}
		}
		return false;
	}
	
	/**
	 * Flattens nested menus: submenu items are added first, then this level's own items, and each
	 * item's id also serves as its sort order.
	 */
	private void addMenuItemsFromMenu (android.view.Menu menu, Menu options) {
		if (options != null) {
			if (options.getSubMenus() != null) {
				for (Menu optionsMenu : options.getSubMenus()) {
					addMenuItemsFromMenu(menu, optionsMenu);
				}
			}
			if (options.getMenuItems() != null) {
				for (MenuItem optionsMenuItem : options.getMenuItems()) {
					android.view.MenuItem menuItem = menu.add(android.view.Menu.NONE, optionsMenuItem.id, optionsMenuItem.id, optionsMenuItem.nameResId);
					// Icons are set only for positive resource ids.
					if(optionsMenuItem.drawableResId > 0) {
						menuItem.setIcon(optionsMenuItem.drawableResId);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// After the view handles the item it is told about its current top view so it can update;
		// returning false leaves any other handling to run.
		if(getContentView() != null && optionsMenu != null) {
			getContentView().onOptionsMenuItemSelected(item.getItemId());
			getContentView().topViewChanged(getContentView().getTopView());
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// A non-null popped view means the view stack handled back; only an empty stack falls
		// through to the default, which closes the activity.
		if (getContentView() != null && getContentView().popView() != null) {
			//wszystko ok
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// lastPause starts at 0, so the first resume always counts; a pause and resume within one
		// second is not treated as a new launch.
		if (System.currentTimeMillis () - lastPause > 1000) {
			
			Log.d("Biznes.pl", "aplikacja wznowiona");
			
			// Sending involves a blocking network request, so it runs on its own thread.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						KropkaUtils.gotFocus();
						KropkaUtils.sendAppGotFocusEvent(AbstractBaseActivity.this);
					} catch (Exception e) {
						getContentView().logException(e);
					}
				}
			});
			t.start();
			
		}
		
		// A timer left by another activity may still be running, so it is cancelled before a new
		// one is made.
		if (hasFocusTimer != null) {
			hasFocusTimer.purge();
			hasFocusTimer.cancel();
			hasFocusTimer = null;
		}
		
		hasFocusTimer = new Timer();
		hasFocusTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				final AbstractBaseView content = getContentView();
				// Focus is recorded through the view's thread, once a second after a one-second
				// delay.
				content.post(new Runnable() {
					
					@Override
					public void run() {
						KropkaUtils.hasFocus(content.getWidth(), content.getHeight());
					}
				});
			}
		}, 1000l, 1000l);
		
		if (sendHasFocusTimer != null) {
			sendHasFocusTimer.purge();
			sendHasFocusTimer.cancel();
			sendHasFocusTimer = null;
		}
		
		sendHasFocusTimer = new Timer();
		// The first has-focus report goes out after one minute, then every minute.
		sendHasFocusTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					KropkaUtils.sendAppHasFocusEvent(AbstractBaseActivity.this);
				} catch (Exception e) {
					getContentView().logException(e);
				}
			}
		}, 60 * 1000l, 60 * 1000l);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The pause time lets the next onResume tell a quick return from a real relaunch.
		lastPause = System.currentTimeMillis();
		if (hasFocusTimer != null) {
			hasFocusTimer.purge();
			hasFocusTimer.cancel();
			hasFocusTimer = null;
		}
		if (sendHasFocusTimer != null) {
			sendHasFocusTimer.purge();
			sendHasFocusTimer.cancel();
			sendHasFocusTimer = null;
		}
	}
	
}
