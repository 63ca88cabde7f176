/*
 * Lists the user's non-system rating categories that do not yet hold the rating given by
 * setRating, and on a tap adds that rating to the chosen category. The refresh and the save each
 * run in an AsyncTask: the worker thread calls Data, and the UI thread shows or hides the loading
 * indicator and the outcome. setRating must come before refreshContent, because the refresh reads
 * the rating's id; an unset rating throws inside the try and ends in the error toast. A successful
 * save emits a RatingsContentOptionsChangedNotification through the shared center and leaves the
 * screen through the activity's back handling.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingsCategory;

public class AddRatingToCategoryView extends AbstractBaseView implements AdapterView.OnItemClickListener {
	
	
	private Rating rating;
	/**
	 * Initialized before the constructor body runs, so it exists when the list is wired to it
	 * below.
	 */
	private final RatingsCategoriesListAdapter adapter = new RatingsCategoriesListAdapter(this);
	private final ListView categoriesList;
	
	public AddRatingToCategoryView(AbstractBaseActivity activity) {
		super(activity);
		
		activity.getLayoutInflater().inflate(R.layout.ratings_categories, this);
		
		categoriesList = (ListView) findViewById(R.id.ratings_categetories_list);
		categoriesList.setAdapter(adapter);
		categoriesList.setOnItemClickListener(this);
		
		// The placeholder shows whenever the adapter has no rows, for example when every custom
		// category already holds the rating.
		categoriesList.setEmptyView( findViewById(R.id.empty) );
	}
	
	public void setRating(Rating rating) {
		this.rating = rating;
	}
	
	/**
	 * Replaces the rows and replays the list's layout animation so the new rows animate in.
	 */
	public void setRatingsCategories(List<RatingsCategory> categories) {
		adapter.setRatingsCategories(categories);
		adapter.notifyDataSetChanged();
		categoriesList.scheduleLayoutAnimation();
	}
	
	
	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.custom_ratings_categories);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored until a rating is set, or when the row has no category.
		RatingsCategory category = (RatingsCategory) parent.getItemAtPosition(position);
		if (rating != null && category != null) {
			addRatingToCategory(rating, category);
		}
	}
	
	@Override
	public void refreshContent() {
		refreshRatingsCategories();
	}
	
	
	private void refreshRatingsCategories() {
		AsyncTask< Object, Object, List<RatingsCategory> > task = new AsyncTask< Object, Object, List<RatingsCategory> >() {
			@Override
			protected void onPreExecute() {
				showLoadingIndicator(false);
			}
			@Override
			protected List<RatingsCategory> doInBackground(Object... params) {
				try {
					List<RatingsCategory> cats = Data.getRatingsCategories();
					
					List<RatingsCategory> customCats = new ArrayList<RatingsCategory>();
					for (RatingsCategory cat : cats) {
						// System categories are never offered; each custom one has its ratings
						// fetched in a separate Data call.
						if (!cat.system) {
							
							boolean containsRating = false;
							List<Rating> categoryRatings = Data.getRatingsForCategory(cat);
							for (Rating categoryRating : categoryRatings) {
								// Stops scanning as soon as a rating with the same id is found.
								if (containsRating) break;
								containsRating |= categoryRating.id == rating.id;
							}
							
							// skip categories that already hold the rating
							if (containsRating) {
								continue;
							}
							
							customCats.add(cat);
						}
					}
					
					return customCats;
					
				} catch (Exception e) {
					logException(e);
					return null;
				}
			}
			@Override
			protected void onPostExecute(List<RatingsCategory> cats) {
				hideLoadingIndicator();
				if (cats == null) {
					showMessage(-1, R.string.ratings_categories_refresh_error, false);
					showRefreshButton();
				} else {
					setRatingsCategories(cats);
				}
			}
		};
		// The cast passes a varargs array holding one null instead of a null array; doInBackground
		// ignores it.
		task.execute((Object)null);
	}
	
	
	private void addRatingToCategory(final Rating rating, final RatingsCategory cat) {
		// System categories are refused here too, so no task starts for them.
		if (rating != null && cat != null && !cat.system) {
			AsyncTask<RatingsCategory, Object, RatingsCategory> task = new AsyncTask<RatingsCategory, Object, RatingsCategory>() {
				@Override
				protected void onPreExecute() {
					// The modal dialog blocks further taps on the list while the save runs.
					showLoadingIndicator(true);
				}
				@Override
				protected RatingsCategory doInBackground(RatingsCategory... params) {
					
					RatingsCategory cat = params[0];
					
					try {
						// Categories are read again and matched by name; if the rating is already
						// in the match it is returned without saving, otherwise it is appended and
						// the whole list is written back.
						List<RatingsCategory> cats = Data.getRatingsCategories();
						for (RatingsCategory c : cats) {
							if (c.name.equals(cat.name)) {
								c.ratings = Data.getRatingsForCategory(c);
								for (Rating r : c.ratings) {
									if (r.id == rating.id) {
										return cat;
									}
								}
								c.ratings.add(rating);
								Data.setUsersRatingsCategories(cats);
								return cat;
							}
						}
						// No category has that name, which is reported as a save error.
						return null;
					} catch (Exception e) {
						logException(e);
						return null;
					}
				}
				@Override
				protected void onPostExecute(RatingsCategory cat) {
					hideLoadingIndicator();
					if (cat == null) {
						showMessage(-1, R.string.save_changes_error, false);
					} else {
						// Listeners on the shared center are told before the activity's back
						// handling leaves this screen.
						notificationCenter.emitNotification(RatingsContentOptionsChangedNotification.class, new RatingsContentOptionsChangedNotification());
						activity.onBackPressed();
					}
				}
			};
			task.execute(cat);
		}
	}
	
	
	
	
}
