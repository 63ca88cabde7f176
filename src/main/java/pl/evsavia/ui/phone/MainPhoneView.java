/*
 * Lays out the phone main screen as five tab buttons and one frame holding the current tab's
 * content. Clicking an unselected tab builds that tab's list, refreshes it, wraps it in an
 * ActionBarDecorView, replaces the frame's content and saves the choice through
 * Data.getPersistence(). Clicking the selected tab instead calls popView until it returns null.
 * Action bar titles, menus and menu choices are forwarded to the top view of whatever the frame
 * holds. An options-change listener restarts rating auto-refreshing and goes back when no user is
 * logged in.
 */
package pl.evsavia.ui.phone;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.ui.AbstractBaseActivity;
import pl.evsavia.ui.AbstractBaseView;
import pl.evsavia.ui.AbstractBaseViewGroup;
import pl.evsavia.ui.ActionBarDecorView;
import pl.evsavia.ui.AlertsListView;
import pl.evsavia.ui.GameWalletsListView;
import pl.evsavia.ui.NewsListView;
import pl.evsavia.ui.OptionsChangedNotification;
import pl.evsavia.ui.RatingsListView;
import pl.evsavia.ui.WalletsListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class MainPhoneView extends AbstractBaseViewGroup implements TabHost.OnTabChangeListener {
	/**
	 * Stored through Data.getPersistence() so the last tab is restored on the next start.
	 */
	public static enum MenuType {
		/**
		 * The constants run in the same order as the selectedIndex values 0 to 4 used by the
		 * buttons, but the code maps each one by hand rather than through ordinal().
		 */
		RATINGS,
		WALLETS,
		NEWS,
		ALERTS, 
		GAME;
	}

	/**
	 * Frame that shows the current tab; getMainView treats its first child as the main view.
	 */
	private FrameLayout mainPane;
	public View ratingsBtn;
	public View walletsBtn;
	public View newsBtn;
	public View alertsBtn;
	public View gameWalletsBtn;

	public MainPhoneView(final AbstractBaseActivity activity, MenuType menuButtonPressed) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.main_phone, this);
		mainPane = (FrameLayout) findViewById(R.id.main_pane);
		ratingsBtn = findViewById(R.id.ratings_btn);
		ratingsBtn
            .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A repeated tap on the shown tab calls popView until it returns null.
                    // Otherwise the tab takes index 0, and a freshly refreshed ratings list
                    // replaces the pane.
                    if (selectedIndex == 0) {
                        while (getMainView().popView() != null){}
                    } else {
                        selectedIndex = 0;
                        final RatingsListView view = new RatingsListView(activity);
                        view.refreshContent();
                        setMainPaneView(new ActionBarDecorView(view));
                        // Saved so that MainPhoneActivity opens this tab the next time it is
                        // created.
                        Data.getPersistence().setMenuButtonPressed(MenuType.RATINGS);
                    }
                }
            });
        walletsBtn = findViewById(R.id.wallets_btn);
		walletsBtn
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the ratings button, with index 1 and MenuType.WALLETS.
                if (selectedIndex == 1) {
                    while (getMainView().popView() != null){}
                } else {
                    selectedIndex = 1;
                    final WalletsListView view = new WalletsListView(activity);
                    view.refreshContent();
                    setMainPaneView(new ActionBarDecorView(view));
                    Data.getPersistence().setMenuButtonPressed(MenuType.WALLETS);
                }
            }
        });
		newsBtn = findViewById(R.id.news_btn);
		newsBtn
        .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern, with index 2 and MenuType.NEWS.
                if (selectedIndex == 2) {
                    while (getMainView().popView() != null){}
                } else {
                    selectedIndex = 2;
                    final NewsListView view = new NewsListView(activity);
                    view.refreshContent();
                    setMainPaneView(new ActionBarDecorView(view));
                    Data.getPersistence().setMenuButtonPressed(MenuType.NEWS);
                }
            }
        });
		alertsBtn = findViewById(R.id.alerts_btn);
		alertsBtn
        .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern, with index 3 and MenuType.ALERTS.
                if (selectedIndex == 3) {
                    while (getMainView().popView() != null){}
                } else {
                    selectedIndex = 3;
                    final AlertsListView view = new AlertsListView(activity);
                    view.refreshContent();
                    setMainPaneView(new ActionBarDecorView(view));
                    Data.getPersistence().setMenuButtonPressed(MenuType.ALERTS);
                }
            }
        });
		gameWalletsBtn = findViewById(R.id.game_wallets_btn);
		gameWalletsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Same pattern, with index 4 and MenuType.GAME.
                if (selectedIndex == 4) {
                    while (getMainView().popView() != null){}
                } else {
                    selectedIndex = 4;
                    final GameWalletsListView view = new GameWalletsListView(activity);
                    view.refreshContent();
                    setMainPaneView(new ActionBarDecorView(view));
                    Data.getPersistence().setMenuButtonPressed(MenuType.GAME);
                }
			}
		});
		notificationCenter.registerListener(OptionsChangedNotification.class,
				new NotificationCenter.NotificationListener<OptionsChangedNotification>() {

					@Override
					public void notificationReceived(OptionsChangedNotification notification) {
						// Once this view is no longer attached, the listener removes itself on the
						// first notification it receives and acts on it no further.
						if (!isInViewHierarchy()) {
							notificationCenter.unregisterListener(OptionsChangedNotification.class, this);
						} else {
							try {
								// Stops and then starts rating auto-refreshing, so that it
								// restarts after the options change.
								activity.stopRatingsAutoRefreshing();
								activity.startRatingsAutoRefreshing();
								// If the change left no user logged in, the activity goes back.
								if (!Data.isUserLogged()) {
									activity.onBackPressed();
								}
							} catch (Exception e) {
								logException(e);
							}
						}
					}
				});
	}

	protected void setMainPaneView(AbstractBaseView view) {
		// Clearing first keeps a single child, so each tab switch discards the previous tab's
		// views.
		mainPane.removeAllViews();
		mainPane.addView(view);
	}

	public void reloadMainPaneView(ActionBarDecorView actionBarDecorView) {
		RadioGroup barButtonGroup = (RadioGroup) findViewById(R.id.radio_btn_grp);
		barButtonGroup.getCheckedRadioButtonId();
		// A null argument leaves the current pane unchanged.
		if (actionBarDecorView != null) {
			setMainPaneView(actionBarDecorView);
		}
	}
	
	@Override
	public AbstractBaseView getMainView() {
		// Returns null while the pane is empty; a child that is present must be an
		// AbstractBaseView, or the cast throws.
		return (AbstractBaseView) (mainPane.getChildCount() > 0 ? mainPane.getChildAt(0) : null);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Passes the current top view to topViewChanged whenever the tab host reports a change.
		topViewChanged(getTopView());
	}

	@Override
	public String getActionBarTitle() {
		// Taken from the top view of the pane's view, so the title tracks whatever is on top
		// within the current tab.
		return getMainView().getTopView().getActionBarTitle();
	}

	@Override
	public String getActionBarSubtitle() {
		return getMainView().getTopView().getActionBarSubtitle();
	}

	@Override
	public Menu getActionsMenu() {
		return getMainView().getTopView().getActionsMenu();
	}

	@Override
	public void onActionsMenuItemSelected(int itemId) {
		getMainView().getTopView().onActionsMenuItemSelected(itemId);
	}

	@Override
	public Menu getOptionsMenu() {
		// The top view's menu is used when it has one; otherwise a new Menu with id 0 and the app
		// name title is created. Item 666, with the preferences icon, is appended in both cases.
		Menu menu = getMainView().getTopView().getOptionsMenu();
		if (menu == null) {
			menu = new Menu(0, -1, R.string.app_name);
		}
		menu.addMenuItem(new MenuItem(666, android.R.drawable.ic_menu_preferences, R.string.options));
		return menu;
	}

	@Override
	public void onOptionsMenuItemSelected(int itemId) {
		switch (itemId) {
			// 666 is the id appended in getOptionsMenu and opens the options; every other id goes
			// to the top view.
			case 666: {
				activity.showOptions();
				break;
			}
			default: {
				getMainView().getTopView().onOptionsMenuItemSelected(itemId);
			}
		}
	}

	// index of the currently shown tab; clicking the active tab again pops its view stack
	int selectedIndex;
}
