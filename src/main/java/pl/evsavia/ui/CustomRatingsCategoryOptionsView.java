/*
 * Edits a user-defined ratings category: its name and its list of ratings. setRatingsCategory puts
 * the name in the edit box and a copy of the category's ratings in the adapter, and loads the
 * ratings first when the category has none. The add action pushes a RatingsSearchView whose pick
 * returns through onRatingSelected, while the adapter's remove buttons edit the same copy.
 * saveChanges checks the name and list, writes them into the category and emits a
 * CustomRatingsCategoryOptionsChangedNotification before going back. Cancel goes back without
 * writing anything into the category.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingsCategory;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;

public class CustomRatingsCategoryOptionsView extends AbstractBaseView implements RatingsSearchView.RatingsSearchListener {

	private RatingsCategory ratingsCategory;
	/**
	 * The other categories, used only to reject a duplicate name; when this is null the check is
	 * skipped.
	 */
	private List<RatingsCategory> ratingsCategories;
	
	private final CustomRatingsCategoryOptionsListAdapter adapter = new CustomRatingsCategoryOptionsListAdapter(this);
	
	private final EditText categoryNameEdit;
	private final ListView ratingsListView;
	
	public CustomRatingsCategoryOptionsView(final AbstractBaseActivity activity) {
		super(activity);

		activity.getLayoutInflater().inflate(R.layout.custom_ratings_category_options, this);

		categoryNameEdit = (EditText) findViewById(R.id.category_name_edit);
		ratingsListView = (ListView) findViewById(R.id.ratings_list);

		ratingsListView.setAdapter(adapter);
		ratingsListView.setEmptyView(findViewById(R.id.empty));
		
		View okBtn = findViewById(R.id.ok_btn);
		
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveChanges();
				
			}
			
		});
		View cancelBtn = findViewById(R.id.cancel_btn);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
			
		});
	}

	public void setRatingsCategory(RatingsCategory ratingsCategory) {
		this.ratingsCategory = ratingsCategory;

		hideRefreshButton();

		categoryNameEdit.setText(ratingsCategory == null ? null : ratingsCategory.name);
		// The adapter gets a copy, so list edits reach the category only when saveChanges writes
		// them back.
		adapter.setRatings(ratingsCategory == null || ratingsCategory.ratings == null ? new ArrayList<Rating>() : new ArrayList<Rating>(ratingsCategory.ratings));
		adapter.notifyDataSetChanged();
		
		// A category without a ratings list gets it loaded in the background.
		if (ratingsCategory != null && ratingsCategory.ratings == null) {
			refreshContent();
		}
	}

	@Override
	public Menu getActionsMenu() {
	    Menu menu = new Menu(0, 0, R.string.custom_ratings_category);
	    
	    menu.addMenuItem(new MenuItem(0, R.drawable.ic_dodaj, R.string.add_rating));

	    return menu;
	}

	@Override
	public void onActionsMenuItemSelected(int itemId) {
	    onOptionsMenuItemSelected(itemId);
	}

	@Override
	public void onOptionsMenuItemSelected(int itemId) {
	    // A new search view each time, with this view as its listener, so the picked rating comes
	    // back to onRatingSelected.
	    RatingsSearchView ratingsSearchView = new RatingsSearchView(activity);

        ratingsSearchView.setListener(this);
        ratingsSearchView.refreshContent();

        pushView(ratingsSearchView);
	}
	
	@Override
	public void onRatingSelected(Rating rating) {
		// The search view is popped before the pick is checked, so picking a duplicate also closes
		// the search.
		popView();
		
		if (ratingsCategory != null) {
			// Duplicates are matched by id and dropped without a message. Example: picking a
			// rating with id 5 while one with id 5 is listed leaves the list unchanged.
			for (Rating listedRating : adapter.getRatings()) {
				if (listedRating.id == rating.id) {
					return;
				}
			}
			adapter.getRatings().add(rating);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void refreshContent() {
		refreshRatings();
	}
	

	private void refreshRatings() {
		final AsyncTask<Object, Object, List<Rating>> task = new AsyncTask<Object, Object, List<Rating>>() {

			@Override
			protected void onPreExecute() {
				showLoadingIndicator(false);
			}

			@Override
			protected List<Rating> doInBackground(Object... params) {
				List<Rating> ratings = null;

				try {
					// Reads the ratingsCategory field from the background thread. An exception
					// leaves ratings null, which onPostExecute reports as an error.
					ratings = Data.getRatingsForCategory(ratingsCategory);
				} catch (Exception e) {
					logException(e);
				}

				return ratings;
			}

			@Override
			protected void onPostExecute(List<Rating> ratings) {
				hideLoadingIndicator();

				if (ratings == null) {
					showMessage(-1, R.string.ratings_refresh_error, false);
					showRefreshButton();
				} else {
					// The fetched list is stored in the category, and the adapter edits a copy of
					// it, so cancel leaves the category as it was.
					ratingsCategory.ratings = ratings;
					adapter.setRatings(new ArrayList<Rating>(ratings));
					adapter.notifyDataSetChanged();
				}
			}
		};

		// A single null argument; doInBackground reads the field instead of its params.
		task.execute(new Object[]{null});
	}

	public void saveChanges() {
		if (ratingsCategory != null) {
			String name = categoryNameEdit.getText().toString().trim();
			
			// The name is trimmed first and needs at least three characters. Example: "  ab "
			// becomes "ab", two characters, and is rejected.
			if (TextUtils.isEmpty(name) || name.length() < 3) { 
				showMessage(R.string.custom_ratings_category, R.string.invalide_watchlist_name, false);
				return;
			}
			List<Rating> ratings = adapter.getRatings();
			
			if (ratings == null || ratings.isEmpty()) {
				showMessage(R.string.custom_ratings_category, R.string.empty_watchlist, false);
				return;
			}
			
			boolean nameIsAlreadyUsed = false;
			
			if (ratingsCategories != null) {
				for (RatingsCategory ratingsCategoryFromList : ratingsCategories) {
					// Names clash regardless of case, except with the category's own entry,
					// recognised by an equal oid. Example: "Banks" clashes with an existing
					// "BANKS" of another oid.
					if (ratingsCategoryFromList.name.equalsIgnoreCase(name) && ratingsCategoryFromList.oid != ratingsCategory.oid) {
						nameIsAlreadyUsed = true;
					}
				}
			}
			if (nameIsAlreadyUsed) {
				showMessage(R.string.custom_ratings_category, R.string.same_name, false);
				return;
			}
			
			ratingsCategory.name = name;
			// The adapter's list itself becomes the category's list.
			ratingsCategory.ratings = ratings;
			
			// An oid of zero or less marks a category not yet saved. Only such a category is sent
			// in the notification; an existing one is sent as null.
			if (ratingsCategory.oid <= 0) { 
				notificationCenter.emitNotification(CustomRatingsCategoryOptionsChangedNotification.class, new CustomRatingsCategoryOptionsChangedNotification(ratingsCategory));
			} else {
				notificationCenter.emitNotification(CustomRatingsCategoryOptionsChangedNotification.class, new CustomRatingsCategoryOptionsChangedNotification(null));
			}
			activity.onBackPressed();
		}
	}
	
	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.custom_ratings_category);
	}
	
	@Override
	public String getActionBarSubtitle() {
		return ratingsCategory == null ? null : ratingsCategory.name;
	}

	public void setRatingsCategories(List<RatingsCategory> ratingsCategories) {
		this.ratingsCategories = ratingsCategories;
	}
	
}
