/*
 * Shows a row of rating categories above a list of the chosen category's ratings, with a search
 * field that narrows the list. Categories come from refreshContent through a background task into
 * setRatingsCategories, which rebuilds the row, keeps the earlier selection when its oid is still
 * present and hands the choice to setRatingsCategory. Each category caches its ratings in its own
 * ratings field. refreshRatings fills that field in the background, and applyFilter copies it,
 * whole or filtered, into the adapter. The fields category, refreshDate and filterTask are written
 * from UI-thread callbacks, while the filtering itself runs on a worker thread.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.data.DateFormat;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.data.json.BiznesJsonParser;
import pl.evsavia.ui.view.AdView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.polidea.utility.notificationcenter.NotificationCenter;

public class RatingsListView extends AbstractBaseView implements TextWatcher, AdapterView.OnItemClickListener, RatingsSearchView.RatingsSearchListener {

	/**
	 * Holds categoriesLay; moveIndicatorToView scrolls it so that 24 pixels show before the chosen
	 * category.
	 */
	private final HorizontalScrollView scrollView;
	private final ViewGroup categoriesLay;
	/**
	 * Marker under the selected category; moveIndicatorToView sets its left margin, and it is
	 * pushed just past the left edge when nothing is selected.
	 */
	private final View indicator;
	private final EditText searchEdit;
	private final ViewGroup ratingsListContainer;
	private final ListView ratingsList;
	private final RatingsListAdapter adapter = new RatingsListAdapter(this);
	/**
	 * Category now shown, null when there are no categories or the earlier selection vanished; a
	 * null ratings field on it means its list was never loaded.
	 */
	private RatingsCategory category;
	/**
	 * Raw date string from Data.getRatingsDate after the last successful load, parsed only for the
	 * action bar subtitle.
	 */
	private String refreshDate;
	/**
	 * Last filter started by applyFilter, kept so the next call can cancel it.
	 */
	private AsyncTask<String, Object, List<Rating>> filterTask;
	/**
	 * Kept so showRealtimeModeDialog does not open a second dialog while one is showing.
	 */
	private AlertDialog realtimeDialog;
	
	public RatingsListView(AbstractBaseActivity act) {
		super(act);
		act.getLayoutInflater().inflate(R.layout.ratings_list, this);
		
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		categoriesLay = (ViewGroup) findViewById(R.id.categories_lay);
		indicator = findViewById(R.id.indicator);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(this);
		ratingsListContainer = (ViewGroup) findViewById(R.id.ratings_list_container);
		ratingsList = (ListView) findViewById(R.id.ratings_list);
		ratingsList.setAnimationCacheEnabled(false);
		ratingsList.setDrawingCacheEnabled(false);
		ratingsList.setWillNotCacheDrawing(true);
		ratingsList.setOnItemClickListener(this);
		ratingsList.setAdapter(adapter);
		AdView ratingsAd = (AdView) findViewById(R.id.ad);
		ratingsAd.setArea("biznes");
		ratingsAd.setType("ADLAJT_B");
		ratingsAd.refreshAd();
		
		// Each listener removes itself the first time it fires after this view has left the
		// hierarchy, so a detached view stops reloading. While attached, a ratings change reloads
		// the current category only, and an options change reloads the whole category list.
		notificationCenter.registerListener(RatingsChangedNotification.class, new NotificationCenter.NotificationListener<RatingsChangedNotification>() {

			@Override
			public void notificationReceived(RatingsChangedNotification notification) {
				if (isInViewHierarchy() == false)
					notificationCenter.unregisterListener(RatingsChangedNotification.class, this);
				else 
					refreshRatings();
			}
		});
		notificationCenter.registerListener(RatingsContentOptionsChangedNotification.class, new NotificationCenter.NotificationListener<RatingsContentOptionsChangedNotification>() {

			@Override
			public void notificationReceived(RatingsContentOptionsChangedNotification notification) {
				if (isInViewHierarchy() == false)
					notificationCenter.unregisterListener(RatingsContentOptionsChangedNotification.class, this);
				else 
					refreshContent();
			}
		});
	}

	/**
	 * Builds one category tab; its click handler selects the category, replays the list animation
	 * and moves the indicator under the tapped view.
	 */
	private View createCategoryView(final RatingsCategory category) {
		View categoryView = activity.getLayoutInflater().inflate(R.layout.ratings_category, null);
		TextView nameTxt = (TextView) categoryView.findViewById(R.id.name_txt);
		nameTxt.setText(category.name);
		categoryView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setRatingsCategory(category);
				ratingsList.scheduleLayoutAnimation();
				moveIndicatorToView(v);
			}
		});
		return categoryView;
	}
	
	public void setRatingsCategories(final List<RatingsCategory> categories) {
		hideRefreshButton();
		// Index to select in the new list: 0 with no earlier selection or no list, otherwise the
		// position of the entry with the same oid. Example: current oid 7 and oids 3, 7 give 1; if
		// 7 is gone the loop ends at 2, the size, and nothing is selected.
		final int sel;
		if (category == null || categories == null) {
			sel = 0;
		} else {
			// ends at categories.size() when the current category is no longer present
			int index = 0;
			for (RatingsCategory c: categories) {
				if (c.oid == category.oid)
					break;
				index++;
			}
			sel = index;
		}
		// The row is rebuilt from scratch, so the old tabs and their click handlers are dropped
		// before the new ones are added.
		categoriesLay.removeAllViews();
		if (categories != null) {
			for (RatingsCategory c: categories) {
				categoriesLay.addView(createCategoryView(c));
			}
		}
		categoriesLay.scheduleLayoutAnimation();
		// An index past the end or a null list selects null, which clears the list and hides the
		// loading indicator.
		setRatingsCategory(categories == null || sel >= categories.size() ? null : categories.get(sel));
		ratingsList.scheduleLayoutAnimation();
		topViewChanged(this);
		// Deferred with post so that the left and width of the tabs just added are read after the
		// pending layout pass.
		post(new Runnable() {
			
			@Override
			public void run() {
				// With fewer than sel + 1 tabs, as when sel equals the size after the old category
				// vanished, the indicator is moved off screen instead.
				moveIndicatorToView(categoriesLay.getChildCount() < sel + 1 ? null : categoriesLay.getChildAt(sel));
			}
		});
	}

	public void setRatingsCategory(RatingsCategory category) {
		// The adapter is updated at once, showing the cached ratings or an empty list, and a load
		// starts only for a category that was never filled.
		this.category = category;
		hideRefreshButton();
		applyFilter();
		if (category != null && category.ratings == null)
			refreshRatings();
		else if (category == null)
			hideLoadingIndicator();
	}

	@Override
	public String getActionBarTitle() {
		return category == null ? null : category.name;
	}

	@Override
	public String getActionBarSubtitle() {
		if (category == null) {
			return null;
		} else {
			try {
				if (refreshDate != null) {
					Date date = BiznesJsonParser.getApiDate(refreshDate);
					// Category id 828 uses the day date format, every other category the plain
					// date format; a date that fails to parse gives no subtitle.
					return category.id == 828 ? DateFormat.getDayDate(date) : DateFormat.getDate(date);
				}
			} catch (JSONException e) {}
			return null;
		}
	}

	@Override
	public Menu getActionsMenu() {
		// Item ids must match the cases in onActionsMenuItemSelected: 0 search, 1 content options,
		// 2 refresh.
		Menu menu = new Menu(0, 0, R.string.ratings);
		menu.addMenuItem(new MenuItem(2, R.drawable.refresh, R.string.refresh));
		menu.addMenuItem(new MenuItem(0, R.drawable.ik_szukaj, R.string.search));
		menu.addMenuItem(new MenuItem(1, R.drawable.ic_ustawienia, R.string.content_options));
		return menu;
	}

	@Override
	public void onActionsMenuItemSelected(int id) {
		switch(id) {
		case 0: //search
			// The search view loads its data before being pushed and gets this view as listener,
			// so a rating picked there opens through onRatingSelected.
			RatingsSearchView ratingsSearch = new RatingsSearchView(activity);
			ratingsSearch.refreshContent();
			ratingsSearch.setListener(this);
			pushView(ratingsSearch);
			break;
		case 1: //content options
			activity.showRatingsContentOptions();
			break;
		case 2: //refresh
			// The indicator is shown even when the category already has ratings, unlike the task's
			// own onPreExecute, which shows it only for an empty cache.
			refreshRatings();
			// Without a category no refresh runs to hide the indicator.
			if (category != null)
				showLoadingIndicator(ratingsListContainer);
			break;
		}
	}

	@Override
	public void onOptionsMenuItemSelected(int id) {
		// The options menu shares the action ids, so both menus act the same.
		onActionsMenuItemSelected(id);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every keystroke, so each change cancels the previous filter and starts a new
		// one.
		applyFilter();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int pos, long id) {
		// The rating is read from the list's own adapter at the tapped position; a null item opens
		// nothing.
		Rating rating = (Rating) l.getAdapter().getItem(pos);
		if (rating != null)
			activity.showRatingDetails(rating);
	}

	@Override
	public void refreshContent() {
		// Reloading the categories reselects a category, which may in turn load its ratings.
		refreshRatingsCategories();
	}

	void refreshRatingsCategories() {
		AsyncTask<Object, Object, List<RatingsCategory>> task = new AsyncTask<Object, Object, List<RatingsCategory>>() {

			@Override
			protected void onPreExecute() {
				showLoadingIndicator(false);
			}
			
			@Override
			protected List<RatingsCategory> doInBackground(Object... params) {
				try {
					// Any failure is logged and becomes null, which onPostExecute treats as an
					// error.
					return Data.getUsersRatingsCategories();
				} catch (Exception e) {
					logException(e);
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(List<RatingsCategory> cats) {
				if (cats == null) {
					showMessage(-1, R.string.ratings_categories_refresh_error, false);
					showRefreshButton();
				} else {
					setRatingsCategories(cats);
				}
			}
		};
		task.execute(new Object[]{null});
	}
	
	public void refreshRatings() {
		if (category != null) {
			// The result is stored on the category current when the task is made, not on whichever
			// is current when it finishes.
			AsyncTask<Object, Object, List<Rating>> task = new AsyncTask<Object, Object, List<Rating>>() {

			    private boolean realtimeModeChanged;
			    // Captured at creation, so switching categories during the load still stores the
			    // result in the right one.
			    private final RatingsCategory cat = RatingsListView.this.category;
			    
				@Override
				protected void onPreExecute() {
					// The indicator covers the list only when nothing cached is shown; a reload of
					// a filled list leaves the old rows visible.
					if (cat.ratings == null)
						showLoadingIndicator(ratingsListContainer);
				}

				@Override
				protected List<Rating> doInBackground(Object... params) {
				    try {
				    	// The dialog is asked for only when the first flag is true. A local value
				    	// of -1 always counts as a change; otherwise it is a change when the
				    	// second flag differs from local == 1, since == binds tighter than ^.
				    	// Example: local 1 with the second flag false gives true. Any failure here
				    	// means no dialog.
				    	int local = Data.getLocalRealtimeRatingsMode();
				        Pair<Boolean, Boolean> realtime = Data.getRealtimeRatingsMode();
				        boolean enabled = realtime.first;
				        boolean disabled = realtime.second;
				        if (enabled) {
				        	if (local == -1)
				        		realtimeModeChanged = true;
				        	else 
				        		realtimeModeChanged = disabled ^ local == 1;
				    	}
				    } catch (Exception e) {
				    	realtimeModeChanged = false;
				    }
				    
					try {
						// Load failures are logged and return null, so the dialog decision made
						// above still takes effect.
						return Data.getRatingsForCategory(cat);
					} catch (Exception e) {
						logException(e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(List<Rating> ratings) {
					// Hidden in every outcome, including when the refresh menu item showed the
					// indicator.
					hideLoadingIndicator();
					
					if (realtimeModeChanged) {
					    Log.v("RealtimeMode", "Realtime Mode changed");
					    showRealtimeModeDialog();
					}
					
					if (ratings == null) {
						showMessage(-1, R.string.ratings_categories_refresh_error, false);
						// The refresh button is offered only when there is no earlier list left to
						// show.
						if (cat.ratings == null)
							showRefreshButton();
					} else {
						// Stored even if the user has moved to another category, so returning to
						// this one needs no reload.
						cat.ratings = ratings;
						refreshDate = Data.getRatingsDate();
						topViewChanged(RatingsListView.this);
						// The shown list is replaced only when the loaded category is still
						// current; topViewChanged above still runs, so the subtitle picks up
						// refreshDate.
						if (RatingsListView.this.category == cat) {
							applyFilter();
						}
					}
				}
			}; 
			task.execute();
		}
	}
	
	private void showRealtimeModeDialog() {
	    // A new dialog is built only when none exists or the last one is not showing, so repeated
	    // loads do not stack dialogs.
	    if (realtimeDialog == null || realtimeDialog.isShowing() == false) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Not cancelable, so the dialog closes only through one of its two buttons, each of
            // which passes its choice to enableRealtimeMode.
            builder.setMessage(R.string.delayed_ratings_dialog)
                   .setCancelable(false)
                   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           enableRealtimeMode(true);
                           dialog.cancel();
                       }
                   })
                   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           enableRealtimeMode(false);
                            dialog.cancel();
                       }
                   });
            realtimeDialog = builder.create();
            realtimeDialog.setOwnerActivity(activity);
            realtimeDialog.show();
	    }
	}

	private void enableRealtimeMode(final boolean enable) {
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Writes the choice off the UI thread; nothing is returned to the view.
                    Data.setRealtimeRatingsModeEnabled(enable);
                } catch (DataException e) {
                }
                return null;
            }
        };
        task.execute();
	    
	}

	public void applyFilter() {
		// A running filter is cancelled so a slower, older result does not overwrite a newer one,
		// also when the category now shown has no list yet.
		if (filterTask != null && filterTask.isCancelled() == false)
			filterTask.cancel(true);
		// With no category or no loaded list, the adapter is cleared at once.
		if (category == null || category.ratings == null) {
			adapter.setRatings(null);
			adapter.notifyDataSetChanged();
			topViewChanged(this);
		} else {
			final String filter = searchEdit.getText().toString();
			// An empty text shows the whole cached list without a task; a text of only spaces
			// still goes to the task, where it trims to empty and, since every string contains the
			// empty string, keeps every rating.
			if (TextUtils.isEmpty(filter)) {
				adapter.setRatings(category.ratings);
				adapter.notifyDataSetChanged();
				topViewChanged(this);
			} else {
				filterTask = new AsyncTask<String, Object, List<Rating>>() {

					// The list filtered is the one shown when the task was made.
					private final List<Rating> all = category.ratings;

					@Override
					protected List<Rating> doInBackground(String... strings) {
						// Case-insensitive substring match on name or shortName, lowercased with
						// the English locale. Example: text " AB " becomes "ab" and keeps a rating
						// named "Cab".
						String query = strings[0].toLowerCase(Locale.ENGLISH).trim();
						List<Rating> ratings = new ArrayList<Rating>();
						for (Rating r: all) {
							if (r.name.toLowerCase(Locale.ENGLISH).contains(query) || 
									r.shortName.toLowerCase(Locale.ENGLISH).contains(query))
								ratings.add(r);
						}
						return ratings;
					}
					
					@Override
					protected void onPostExecute(List<Rating> list) {
						// Reached only by a task that was not cancelled, since AsyncTask calls
						// onCancelled instead of onPostExecute after cancel.
						adapter.setRatings(list);
						adapter.notifyDataSetChanged();
						topViewChanged(RatingsListView.this);
					}
				};
				filterTask.execute(filter);
			}
		}
	}

	private void moveIndicatorToView(View v) {
		int left;
		if (v == null) {
			// With no view, the indicator is placed its own width to the left, just outside the
			// visible area.
			left = -indicator.getWidth();
		} else {
			// Centres the indicator under v. Example: left 100, width 80 and indicator width 20
			// give 100 + 40 - 10 = 130.
			left = v.getLeft() + v.getWidth() / 2 - indicator.getWidth() / 2;
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		layoutParams.leftMargin = left;
		indicator.setLayoutParams(layoutParams);
		// indicator.getLeft() still returns the old position because layout has not run yet, so
		// the animation starts at the old spot and slides to the new margin over 100 ms.
		TranslateAnimation anim = new TranslateAnimation(indicator.getLeft() - left, 0, 0, 0);
		anim.setDuration(100);
		indicator.startAnimation(anim);
		// No scroll happens when nothing is selected.
		if (v != null)
			scrollView.smoothScrollTo(v.getLeft() - 24, 0);
		// Only the chosen tab is bold; every other tab is reset, so a tab chosen earlier does not
		// stay bold.
		for (int i = 0; i < categoriesLay.getChildCount(); i++) {
			View categoryView = categoriesLay.getChildAt(i);
			if(categoryView == v){
				((TextView) categoriesLay.getChildAt(i)).setTypeface(Typeface.DEFAULT_BOLD);
			}else {
				((TextView) categoriesLay.getChildAt(i)).setTypeface(Typeface.DEFAULT);
			}
		}
		
	}

	@Override
	public void onRatingSelected(Rating rating) {
		// Called by the search view pushed from the menu; a null rating is ignored.
		if (rating != null)
			activity.showRatingDetails(rating);
	}
}
