/*
 * Builds the tablet main screen from five frame slots inflated from a layout: a top bar, a bottom
 * bar, and left, main and right panes. The section buttons share selectedIndex, so a section is
 * only rebuilt when it changes. A new section puts a refreshed list, wrapped in an action-bar
 * decorator, into the left pane, clears the main pane and sets or clears the right pane. Each slot
 * setter fades the previous child out and slides the new one in, removing the old child only after
 * its fade ends. Back navigation is routed to the first slot whose view still has something to
 * pop. An options-change listener restarts ratings auto-refresh and leaves the screen if the user
 * is no longer logged in.
 */
package pl.evsavia.ui.tablet;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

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
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class MainTabletView extends AbstractBaseViewGroup {

	/**
	 * During a transition a slot can hold two children, the outgoing one still fading and the
	 * incoming one, until the posted removal runs.
	 */
	private final FrameLayout topBar;

	private final FrameLayout bottomBar;

	private final FrameLayout leftPane;

	private final FrameLayout mainPane;

	private final FrameLayout rightPane;

	public MainTabletView(final AbstractBaseActivity activity) {
		super(activity);

		// Inflates straight into this view group, so the ids looked up below resolve against the
		// inflated children.
		activity.getLayoutInflater().inflate(R.layout.main_tablet, this);

		topBar = (FrameLayout) findViewById(R.id.top_bar);
		bottomBar = (FrameLayout) findViewById(R.id.bottom_bar);
		leftPane = (FrameLayout) findViewById(R.id.left_pane);
		mainPane = (FrameLayout) findViewById(R.id.main_pane);
		rightPane = (FrameLayout) findViewById(R.id.right_pane);

		final View ratingsBtn = findViewById(R.id.ratings_btn);
		ratingsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Tapping the section that is already selected does nothing, so its list is not
				// rebuilt or refreshed again; indexes are 0 ratings, 1 wallets, 2 news, 3 alerts
				// and 4 game wallets.
				if (MainTabletView.this.selectedIndex != 0) {
					MainTabletView.this.selectedIndex = 0;
					final RatingsListView ratingsList = new RatingsListView(
							activity);
					// Content is refreshed before the list is handed to the pane, so the slide-in
					// starts while the refresh is under way.
					ratingsList.refreshContent();
					setLeftPaneView(new ActionBarDecorView(ratingsList));
					// Passing null fades out whatever detail the previous section left in the main
					// pane; the main pane itself stays visible.
					setMainPaneView(null);
					setRightPaneView(null);
				}
			}
		});

		final View walletsBtn = findViewById(R.id.wallets_btn);
		walletsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (MainTabletView.this.selectedIndex != 1) {
					MainTabletView.this.selectedIndex = 1;
					final WalletsListView walletsList = new WalletsListView(
							activity);
					walletsList.refreshContent();
					setLeftPaneView(new ActionBarDecorView(walletsList));
					setMainPaneView(null);
					// An empty base view, not null, keeps the right pane visible for wallets,
					// while the sections that pass null hide it once the fade ends.
					setRightPaneView(new AbstractBaseView(activity));
				}
			}
		});

		final View newsBtn = findViewById(R.id.news_btn);
		newsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (MainTabletView.this.selectedIndex != 2) {
					MainTabletView.this.selectedIndex = 2;
					final NewsListView newsList = new NewsListView(activity);
					newsList.refreshContent();
					setLeftPaneView(new ActionBarDecorView(newsList));
					setMainPaneView(null);
					setRightPaneView(null);
				}
			}
		});

		final View alertsBtn = findViewById(R.id.alerts_btn);
		alertsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (MainTabletView.this.selectedIndex != 3) {
					MainTabletView.this.selectedIndex = 3;
					final AlertsListView alertsList = new AlertsListView(
							activity);
					alertsList.refreshContent();
					setLeftPaneView(new ActionBarDecorView(alertsList));
					setMainPaneView(null);
					setRightPaneView(null);
				}
			}
		});

		final View gameWalletsBtn = findViewById(R.id.game_wallets_btn);
		gameWalletsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (MainTabletView.this.selectedIndex != 4) {
					MainTabletView.this.selectedIndex = 4;
					final GameWalletsListView gameWalletsList = new GameWalletsListView(
							activity);
					gameWalletsList.refreshContent();
					setLeftPaneView(new ActionBarDecorView(gameWalletsList));
					setMainPaneView(null);
					// Same as wallets: game wallets keep the right pane shown through an empty
					// placeholder view.
					setRightPaneView(new AbstractBaseView(activity));
				}
			}
		});

		final View optionsBtn = findViewById(R.id.options_btn);
		optionsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Options are not a pane section, so this does not touch selectedIndex.
				activity.showOptions();
			}
		});

		// Only the main pane starts visible; each other slot becomes visible when its setter
		// receives a non-null view.
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		leftPane.setVisibility(View.GONE);
		rightPane.setVisibility(View.GONE);

		notificationCenter.registerListener(
				OptionsChangedNotification.class,
				new NotificationCenter.NotificationListener<OptionsChangedNotification>() {

					@Override
					public void notificationReceived(
							final OptionsChangedNotification notification) {
						// After the view has left the hierarchy, the next notification unregisters
						// this listener and is otherwise ignored, so a detached screen stops
						// reacting to option changes.
						if (!isInViewHierarchy()) {
							notificationCenter.unregisterListener(
									OptionsChangedNotification.class, this);
							return;
						}

						try {
							// Stop then start restarts ratings auto-refresh under the changed
							// options.
							activity.stopRatingsAutoRefreshing();
							activity.startRatingsAutoRefreshing();
							// If the change left no logged-in user, this behaves like a back press
							// and leaves the screen.
							if (!Data.isUserLogged()) {
								activity.onBackPressed();
							}

						} catch (final Exception e) {
							// Any failure while reacting is logged here and not passed back to
							// whoever posted the notification.
							logException(e);
						}
					}
				});
	}

	@Override
	public String getActionBarTitle() {
		// Title and subtitle come from whatever view sits in the main pane.
		return getMainView().getActionBarTitle();
	}

	@Override
	public String getActionBarSubtitle() {
		return getMainView().getActionBarSubtitle();
	}

	/**
	 * Returns child 0, which during a transition is still the outgoing view until its delayed
	 * removal runs.
	 */
	public AbstractBaseView getTopBarView() {
		return (AbstractBaseView) (topBar.getChildCount() > 0 ? topBar
				.getChildAt(0) : null);
	}

	/**
	 * The fade-out and the slide-in run at the same time for 300 ms, so old and new views overlap
	 * briefly; passing null only fades out and then hides the bar.
	 */
	public void setTopBarView(final AbstractBaseView view) {
		if (topBar.getChildCount() > 0) {
			// The last child is the one most recently added, so repeated calls fade the newest
			// view, not one already fading.
			final View v = topBar.getChildAt(topBar.getChildCount() - 1);
			final AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					// Posting defers the removal until after the current drawing pass, so the
					// child list is not changed while it is being drawn.
					MainTabletView.this.post(new Runnable() {

						@Override
						public void run() {
							topBar.removeView(v);
							// The null check uses the argument of this call, so the bar collapses
							// only when this call was meant to empty it.
							if (view == null) {
								topBar.setVisibility(View.GONE);
							}
						}
					});
				}
			});
			v.startAnimation(anim);
		}

		if (view != null) {
			topBar.setVisibility(View.VISIBLE);
			topBar.addView(view, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The y offset goes from -1 to 0 of the view's own height, so the new bar slides down
			// from just above its slot.
			final TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			anim.setDuration(300);
			view.startAnimation(anim);
		}
	}

	public AbstractBaseView getBottomBarView() {
		return (AbstractBaseView) (bottomBar.getChildCount() > 0 ? bottomBar
				.getChildAt(0) : null);
	}

	/**
	 * Works like setTopBarView, but the bar slides up from below: its y offset goes from 1 to 0 of
	 * its own height.
	 */
	public void setBottomBarView(final AbstractBaseView view) {
		if (bottomBar.getChildCount() > 0) {
			final View v = bottomBar.getChildAt(bottomBar.getChildCount() - 1);
			final AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					MainTabletView.this.post(new Runnable() {

						@Override
						public void run() {
							bottomBar.removeView(v);
							if (view == null) {
								bottomBar.setVisibility(View.GONE);
							}
						}
					});
				}
			});
			v.startAnimation(anim);
		}

		if (view != null) {
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.addView(view, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			final TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			anim.setDuration(300);
			view.startAnimation(anim);
		}
	}

	public AbstractBaseView getLeftPaneView() {
		return (AbstractBaseView) (leftPane.getChildCount() > 0 ? leftPane
				.getChildAt(0) : null);
	}

	/**
	 * Works like setTopBarView, but the new view slides in from the left: its x offset goes from
	 * -1 to 0 of its own width.
	 */
	public void setLeftPaneView(final AbstractBaseView view) {
		if (leftPane.getChildCount() > 0) {
			final View v = leftPane.getChildAt(leftPane.getChildCount() - 1);
			final AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					MainTabletView.this.post(new Runnable() {

						@Override
						public void run() {
							leftPane.removeView(v);
							if (view == null) {
								leftPane.setVisibility(View.GONE);
							}
						}
					});
				}
			});
			v.startAnimation(anim);
		}

		if (view != null) {
			leftPane.setVisibility(View.VISIBLE);
			leftPane.addView(view, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			final TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			anim.setDuration(300);
			view.startAnimation(anim);
		}
	}

	public AbstractBaseView getMainPaneView() {
		return (AbstractBaseView) (mainPane.getChildCount() > 0 ? mainPane
				.getChildAt(0) : null);
	}

	/**
	 * Unlike the other slots, the main pane is never hidden: passing null only fades out and
	 * removes its current child.
	 */
	public void setMainPaneView(final AbstractBaseView view) {
		if (mainPane.getChildCount() > 0) {
			final View v = mainPane.getChildAt(mainPane.getChildCount() - 1);
			final AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					MainTabletView.this.post(new Runnable() {

						@Override
						public void run() {
							mainPane.removeView(v);
						}
					});
				}
			});
			v.startAnimation(anim);
		}

		if (view != null) {
			mainPane.addView(view, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			final TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			anim.setDuration(300);
			view.startAnimation(anim);
		}
	}

	public AbstractBaseView getRightPaneView() {
		return (AbstractBaseView) (rightPane.getChildCount() > 0 ? rightPane
				.getChildAt(0) : null);
	}

	/**
	 * The new right pane view waits 300 ms before sliding in, so it enters only after the outgoing
	 * view has faded; the whole change takes 600 ms.
	 */
	public void setRightPaneView(final AbstractBaseView view) {
		if (rightPane.getChildCount() > 0) {
			final View v = rightPane.getChildAt(rightPane.getChildCount() - 1);
			final AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					MainTabletView.this.post(new Runnable() {

						@Override
						public void run() {
							rightPane.removeView(v);
							if (view == null) {
								rightPane.setVisibility(View.GONE);
							}
						}
					});
				}
			});
			v.startAnimation(anim);
		}

		if (view != null) {
			rightPane.setVisibility(View.VISIBLE);
			rightPane.addView(view, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			final TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			anim.setStartOffset(300);
			anim.setDuration(300);
			view.startAnimation(anim);
		}
	}

	@Override
	public AbstractBaseView getMainView() {
		return getMainPaneView();
	}

	@Override
	public AbstractBaseView getTopView() {
		return this;
	}

	/**
	 * Back handling checks the slots in a fixed order: bottom, right, main, left, top. The first
	 * child whose view stack is not empty pops, and its result is returned. It returns null when
	 * no slot has anything to pop. Each child is cast to AbstractBaseView, so only such views may
	 * be put into the slots.
	 */
	@Override
	public AbstractBaseView popView() {
		AbstractBaseView v;

		if (bottomBar.getChildCount() > 0) {
			v = (AbstractBaseView) bottomBar.getChildAt(0);
			if (!v.isViewStackEmpty()) {
				return v.popView();
			}
		}

		if (rightPane.getChildCount() > 0) {
			v = (AbstractBaseView) rightPane.getChildAt(0);
			if (!v.isViewStackEmpty()) {
				return v.popView();
			}
		}

		if (mainPane.getChildCount() > 0) {
			v = (AbstractBaseView) mainPane.getChildAt(0);
			if (!v.isViewStackEmpty()) {
				return v.popView();
			}
		}

		if (leftPane.getChildCount() > 0) {
			v = (AbstractBaseView) leftPane.getChildAt(0);
			if (!v.isViewStackEmpty()) {
				return v.popView();
			}
		}

		if (topBar.getChildCount() > 0) {
			v = (AbstractBaseView) topBar.getChildAt(0);
			if (!v.isViewStackEmpty()) {
				return v.popView();
			}
		}

		return null;
	}

	/**
	 * Shared by the five section click handlers to skip re-selecting the current section.
	 */
	int selectedIndex;

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both side panes take a third of the new width using integer division; with w = 1280 each
		// becomes 426 pixels, which leaves 428 for the rest of the row.
		ViewGroup.LayoutParams lparams = leftPane.getLayoutParams();
		lparams.width = w / 3;
		leftPane.setLayoutParams(lparams);
		lparams = rightPane.getLayoutParams();
		lparams.width = w / 3;
		rightPane.setLayoutParams(lparams);
		// Set during a layout pass, the widths are measured only in the next one.
		post(new Runnable() {

			@Override
			public void run() {
				leftPane.requestLayout();
			}
		});
	}
}
