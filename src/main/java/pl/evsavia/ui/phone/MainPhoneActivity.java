/*
 * Hosts the phone's main tabbed screen. On creation it starts a crash-reporting session and reads
 * the last chosen tab from persistence. It then builds MainPhoneView and places the matching list
 * in its pane, refreshed and wrapped in an action bar. Finally it clicks the matching tab button,
 * so that the view's selectedIndex agrees with the tab shown. Rating auto-refreshing runs only
 * between onResume and onPause, and the reporting session is closed in onDestroy.
 */
package pl.evsavia.ui.phone;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.bugsense.trace.BugSenseHandler;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.ui.AbstractBaseView;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.AlertsListView;
import pl.evsavia.ui.GameWalletsListView;
import pl.evsavia.ui.NewsListView;
import pl.evsavia.ui.RatingsListView;
import pl.evsavia.ui.WalletsListView;

public class MainPhoneActivity extends PhoneActivity {

	private ActionBarDecorView actionBarDecorView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		MainPhoneView.MenuType menuButtonPressed = Data.getPersistence().getMenuButtonPressed();
		
		MainPhoneView mainView = new MainPhoneView(this, menuButtonPressed);
		setContentView(mainView);
		
		RadioGroup barButtonGroup = (RadioGroup) findViewById(R.id.radio_btn_grp);
		barButtonGroup.getCheckedRadioButtonId();
		Log.d("DDD", "CREATE "+menuButtonPressed);
		final AbstractBaseView view;
		// Any value not matched here falls back to the ratings list.
		switch (menuButtonPressed) {
		case RATINGS:
			view = new RatingsListView(this);
			break;
		case WALLETS:
			view = new WalletsListView(this);
			break;
		case ALERTS:
			view = new AlertsListView(this);
			break;
		case NEWS:
			view = new NewsListView(this);
			break;
		case GAME:
			view = new GameWalletsListView(this);
			break;
		default:
			view = new RatingsListView(this);
			break;
		}
		view.refreshContent();
		actionBarDecorView = new ActionBarDecorView(view);
		mainView.setMainPaneView(actionBarDecorView);
		// Clicking the matching tab sets selectedIndex. For RATINGS the click only pops, since
		// selectedIndex starts at 0; other tabs replace the pane set above and store the choice again.
		switch (menuButtonPressed) {
			case RATINGS: {
				mainView.ratingsBtn.performClick();
				break;
			}
			case WALLETS: {
				mainView.walletsBtn.performClick();
				break;
			}
			case NEWS: {
				mainView.newsBtn.performClick();
				break;
			}
			case ALERTS: {
				mainView.alertsBtn.performClick();
				break;
			}
			case GAME: {
				mainView.gameWalletsBtn.performClick();
				break;
			}
			default: {
				mainView.ratingsBtn.performClick();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the stop in onPause, so refreshing runs only while this screen is in the
		// foreground; MainPhoneView also restarts it when options change.
		startRatingsAutoRefreshing();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRatingsAutoRefreshing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BugSenseHandler.closeSession(this);
	}

	/**
	 * Takes a View so that it fits the signature Android uses for click handlers named in layouts.
	 * The argument is ignored.
	 */
	public void onMenuSelected(View view) {
		showOptions();
	}

}
