/*
 * Lists the news of one rating and opens the details screen for a tapped item. setRating hands the
 * rating's news list to the adapter and, while that list is still null, starts a background fetch.
 * The fetched list is stored on the rating and shown through a second setRating call if that
 * rating is still current. refreshContent repeats the fetch on demand.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;
import pl.evsavia.data.RatingNews;

public class RatingNewsListView extends AbstractBaseView implements AdapterView.OnItemClickListener {

    private final RatingNewsListAdapter adapter = new RatingNewsListAdapter(this);
    private final ListView ratingNewsList;

    /**
     * Null until setRating; a null rating shows an empty list and never fetches.
     */
    private Rating rating;

    public RatingNewsListView(AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.rating_news_list, this);
        this.ratingNewsList = (ListView) findViewById(R.id.rating_news_list);
        this.ratingNewsList.setAdapter(this.adapter);
        this.ratingNewsList.setOnItemClickListener(this);
        this.ratingNewsList.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.rating_news);
    }

    @Override
    public String getActionBarSubtitle() {
        return this.rating == null ? null : this.rating.name;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
        hideRefreshButton();
        // The adapter keeps the rating's own list, so later changes to that list show on the next
        // notify.
        this.adapter.setRatingNews(rating == null ? null : rating.news);
        this.adapter.notifyDataSetChanged();
        // A null list means not yet loaded and starts a fetch; an empty list counts as loaded and
        // shows the empty view.
        if ((rating != null) && (rating.news == null))
            refreshContent();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's RatingNews for that row.
        final RatingNews ratingNews = (RatingNews) parent.getItemAtPosition(position);
        if (ratingNews != null) {
            this.activity.showRatingNewsDetails(ratingNews);
        }
    }

    @Override
    public void refreshContent() {
        refreshRatingNews();
    }

    private void refreshRatingNews() {
        // Without a rating there is nothing to fetch for, so a refresh does nothing.
        if (this.rating != null) {
            final AsyncTask<Rating, Object, List<RatingNews>> task = new AsyncTask<Rating, Object, List<RatingNews>>() {
                // The rating fetched for; another, or none, may be set before the fetch ends.
                private final Rating requested = RatingNewsListView.this.rating;

                protected void onPreExecute() {
                    showLoadingIndicator(false);
                }

                protected List<RatingNews> doInBackground(Rating... params) {
                    List<RatingNews> ratingNews = null;
                    try {
                        ratingNews = Data.getRatingNewsForRating(params[0]);
                    } catch (final Exception ex) {
                        logException(ex);
                    }
                    return ratingNews;
                }

                protected void onPostExecute(List<RatingNews> ratingNews) {
                    hideLoadingIndicator();
                    // A null list marks failure, whether it comes from an exception or from Data
                    // itself.
                    if (ratingNews == null) {
                        showMessage(-1, R.string.rating_news_refresh_failed, false);
                        showRefreshButton();
                    } else {
                        // The fetched list is non-null, so calling setRating again fills the list
                        // without fetching a second time, if the rating is still the one set.
                        requested.news = ratingNews;
                        // Because requested.news was stored either way, setting this rating again
                        // later shows its list without another fetch.
                        if (RatingNewsListView.this.rating == requested)
                            setRating(requested);
                    }
                }

            };
            // The current rating is passed as the task's single parameter.
            task.execute(this.rating);
        }
    }
}
