/*
 * Shows a horizontal strip of news categories above the news of the selected one, with an
 * indicator that slides under the selected tab. refreshContent loads the categories in the
 * background and hands them to setNewsCategories, which rebuilds the tabs and keeps the previous
 * selection by id. setNewsCategory fills the adapter and, when a category has no news yet, calls
 * refreshNews, which stores the result on that category. Two notification listeners reload the
 * categories or redraw the rows, and each one unregisters itself on the first notification that
 * arrives after the view has left the hierarchy. Tapping a row opens its details through the
 * activity.
 */
package pl.evsavia.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.News;
import pl.evsavia.data.NewsCategory;
import pl.evsavia.ui.view.AdView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class NewsListView extends AbstractBaseView implements AdapterView.OnItemClickListener {

	private final HorizontalScrollView scrollView;
	private final ViewGroup categoriesLay;
	private final View indicator;
	private final ViewGroup newsListContainer;
	private final ListView newsList;
	/**
	 * The adapter reads its rows from this view's selected category and inflates them through this
	 * view's activity.
	 */
	private final NewsListAdapter adapter = new NewsListAdapter(this);

	private NewsCategory category;
	private final AdView newsAd;

	public NewsListView(AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.news_list, this);
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		categoriesLay = (ViewGroup) findViewById(R.id.categories_lay);
		indicator = findViewById(R.id.indicator);
		newsListContainer = (ViewGroup) findViewById(R.id.news_list_container);
		newsList = (ListView) findViewById(R.id.news_list);
		newsList.setAnimationCacheEnabled(false);
		newsList.setDrawingCacheEnabled(false);
		newsList.setWillNotCacheDrawing(true);
		newsList.setOnItemClickListener(this);
		newsList.setAdapter(adapter);

		newsAd = (AdView) findViewById(R.id.ad);
		newsAd.setArea("biznes");
		newsAd.setType("ADLAJT_B");
		newsAd.refreshAd();

		notificationCenter.registerListener(NewsContentOptionsChangedNotification.class,
				new NotificationCenter.NotificationListener<NewsContentOptionsChangedNotification>() {
					@Override
					public void notificationReceived(NewsContentOptionsChangedNotification notification) {
						// Unregistering on the next notification, rather than on detach, is the
						// only cleanup for this listener.
						if (!isInViewHierarchy()) {
							notificationCenter.unregisterListener(
									NewsContentOptionsChangedNotification.class, this);
						} else {
							refreshContent();
						}
					}
				});

		notificationCenter.registerListener(NewsReadNotification.class,
				new NotificationCenter.NotificationListener<NewsReadNotification>() {
					@Override
					public void notificationReceived(NewsReadNotification notification) {
						if (!isInViewHierarchy()) {
							notificationCenter.unregisterListener(NewsReadNotification.class, this);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	private View createCategoryView(final NewsCategory category) {
		View v = activity.getLayoutInflater().inflate(R.layout.news_category, null);
		TextView nameTxt = (TextView) v.findViewById(R.id.name_txt);
		nameTxt.setText(category.name);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNewsCategory(category);
				newsList.scheduleLayoutAnimation();
				moveIndicatorToView(v);
			}
		});
		return v;
	}

	public void setNewsCategories(List<NewsCategory> categories) {
		hideRefreshButton();
		int index = 0;
		// Finds the old category by id. Example: with previous id 4 and new ids [2, 4, 6], index
		// becomes 1. If there is no match, index equals the list size, and both
		// setNewsCategory(null) and the indicator move below receive nothing. With no previous
		// category, index stays 0, which selects the first tab.
		if (category != null && categories != null) {
			for (NewsCategory c : categories) {
				if (c.id == category.id) {
					break;
				}
				index++;
			}
		}
		categoriesLay.removeAllViews();
		if (categories != null) {
			for (NewsCategory cat : categories) {
				categoriesLay.addView(createCategoryView(cat));
			}
		}
		categoriesLay.scheduleLayoutAnimation();
		setNewsCategory(categories == null || index >= categories.size() ? null : categories
				.get(index));
		newsList.scheduleLayoutAnimation();
		moveIndicatorToView(categoriesLay.getChildAt(index));
		topViewChanged(this);

		final int finalIndex = index;
		// The tabs were only just added and have not been laid out yet, so their positions are
		// read again after the next layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				moveIndicatorToView(categoriesLay.getChildCount() < finalIndex + 1 ? null : categoriesLay
						.getChildAt(finalIndex));
			}
		});
	}

	public void setNewsCategory(NewsCategory category) {
		this.category = category;
		topViewChanged(this);
		hideRefreshButton();
		// A null category empties the list and ends the loading. A category whose news is still
		// null triggers a fetch.
		adapter.setNews(category == null ? null : category.news);
		adapter.notifyDataSetChanged();
		// Jumps back to the top whenever the category or its news changes.
		newsList.setSelection(0);

		if (category != null && category.news == null) {
			refreshNews();
		} else if (category == null) {
			hideLoadingIndicator();
		}
	}

	@Override
	public String getActionBarTitle() {
		return this.getResources().getString(R.string.news);
	}

	@Override
	public String getActionBarSubtitle() {
		return this.category == null ? null : this.category.name;
	}

  @Override public Menu getActionsMenu() {
    Menu menu = new Menu(0, 0, R.string.news);
    // Ids 2 (refresh) and 0 (content options) must match the cases in onActionsMenuItemSelected.
    menu.addMenuItem(new MenuItem(2, R.drawable.refresh, R.string.refresh));
    menu.addMenuItem(new MenuItem(0, R.drawable.ic_ustawienia, R.string.content_options));
    return menu;
  }

  @Override public void onActionsMenuItemSelected(int id) {
    switch (id) {
      case 0:
        activity.showNewsContentOptions();
        break;
      case 2:
        refreshNews();
        showLoadingIndicator(newsListContainer);
        break;
    }
  }

	@Override
	public void onOptionsMenuItemSelected(int id) {
    activity.showNewsContentOptions();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// The item is read through the adapter, which gives null for a position it cannot map.
		News news = (News) parent.getAdapter().getItem(pos);
		if (news != null) {
			activity.showNewsDetails(news);
		}
	}

	@Override
	public void refreshContent() {
		refreshNewsCategories();
	}

	void refreshNewsCategories() {

		AsyncTask<Object, Object, List<NewsCategory>> task = new AsyncTask<Object, Object, List<NewsCategory>>() {
			protected void onPreExecute() {
				showLoadingIndicator(false);
			}

			protected List<NewsCategory> doInBackground(Object... params) {
				try {
					return Data.getUserNewsCategories();
				} catch (Exception e) {
					logException(e);
				}
				return null;
			}

			protected void onPostExecute(List<NewsCategory> result) {
				if (result == null) {
					showMessage(-1, R.string.news_categories_refresh_error, false);
					showRefreshButton();
				} else {
					setNewsCategories(result);
				}
			}
		};

		task.execute((Object) null);
	}

	void refreshNews() {

		AsyncTask<Object, Object, List<News>> task = new AsyncTask<Object, Object, List<News>>() {

			// The category is captured at start, so a result that arrives after the user picks
			// another tab still goes to the category it was fetched for.
			private final NewsCategory cat = category;

			protected void onPreExecute() {
				showLoadingIndicator(newsListContainer);
			}

			protected List<News> doInBackground(Object... params) {
				try {
					return Data.getNewsForCategory(cat, 0, 100);
				} catch (Exception e) {
					logException(e);
				}
				return null;
			}

			protected void onPostExecute(List<News> result) {
				hideLoadingIndicator();
				if (result == null) {
					showMessage(-1, R.string.news_refresh_error, false);
					showRefreshButton();
				} else {
					// The news is stored even if the category is no longer selected, so selecting
					// it again later skips the fetch; it is shown only if it is still selected.
					cat.news = result;
					if (category == cat) {
						setNewsCategory(cat);
					}
				}
			}
		};

		task.execute((Object) null);
	}

	private void moveIndicatorToView(View v) {

		int indicatorLeft;
		if (v == null) {
			indicatorLeft = -indicator.getWidth();
		} else {
			// Centers the indicator under v. Example: left 100, width 80 and indicator width 20
			// give 100 + 40 - 10 = 130. With no view, the indicator is placed just off the left
			// edge.
			indicatorLeft = (v.getLeft() + v.getWidth() / 2) - indicator.getWidth() / 2;
		}
		// The margin jumps straight to the new spot, while the animation starts at the old spot's
		// offset and runs to 0, so the indicator appears to slide. Example: old left 50 and new
		// left 130 give a start of -80.
		TranslateAnimation anim = new TranslateAnimation(indicator.getLeft() - indicatorLeft, 0f,
				0f, 0f);
		anim.setDuration(100);
		indicator.startAnimation(anim);

		FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		lparams.leftMargin = indicatorLeft;
		indicator.setLayoutParams(lparams);

		if (v != null) {
			// Scrolls so the selected tab sits 24 pixels in from the left edge.
			scrollView.smoothScrollTo(v.getLeft() - 24, 0);
		}

		// Every child of categoriesLay must be a TextView, or the casts below fail.
		for (int i = 0; i < categoriesLay.getChildCount(); i++) {
			View categoryView = categoriesLay.getChildAt(i);
			if (categoryView == v) {
				((TextView) categoriesLay.getChildAt(i)).setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				((TextView) categoriesLay.getChildAt(i)).setTypeface(Typeface.DEFAULT);
			}
		}
	}

}
