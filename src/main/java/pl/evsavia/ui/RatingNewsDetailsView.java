/*
 * Shows the HTML details of one news item of a rating in a WebView, with previous and next actions
 * that step through the rating's news list by id. An item that arrives without details is shown as
 * an empty page while they are fetched in the background. The fetched item then replaces the
 * requested one in the rating's list and is shown if the user has not moved on. The current item
 * in news is shared by the menu, the subtitle and the fetch task.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.webkit.WebView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.RatingNews;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;

public class RatingNewsDetailsView extends AbstractBaseView {

    private final WebView detailsWeb;
    /**
     * The item on screen; its rating's news list drives previous and next navigation.
     */
    private RatingNews news;

    public RatingNewsDetailsView(AbstractBaseActivity activity) {
        super(activity);
        activity.getLayoutInflater().inflate(R.layout.rating_news_details, this);
        this.detailsWeb = (WebView) findViewById(R.id.details_web);
    }

    public void setRatingNews(RatingNews ratingNews) {
        this.news = ratingNews;
        hideRefreshButton();
        // Null details load as an empty page, so the previous item's text is not left on screen
        // while the fetch runs.
        this.detailsWeb.loadDataWithBaseURL("fake://not/needed", (ratingNews.details == null ? "" : ratingNews.details), "text/html", "utf-8", "");
        // Only items without details trigger a fetch; items already filled in are shown at once.
        if (ratingNews.details == null)
            refreshContent();
    }

    /**
     * Linear scan by id that returns the first match, or -1 when no item matches.
     */
    private int indexOfRatingNews(RatingNews news, List<RatingNews> newsList) {
        int index = -1;
        for (int i = 0; i != newsList.size(); i++) {
            if (news.id == newsList.get(i).id) {
                index = i;
                break;
            }
        }
        return index;
    }

    private boolean hasPreviousRatingNews() {
        // True when the list holds at least two items and the first is not the current item,
        // compared by id; for ids [7, 8, 9], item 8 has both neighbours, while item 7 has only a
        // next one.
        return (this.news != null) && (this.news.rating != null) && (this.news.rating.news != null) && (this.news.rating.news.size() >= 2) && (this.news.rating.news.get(0).id != this.news.id);
    }

    private boolean hasNextRatingNews() {
        return (this.news != null) && (this.news.rating != null) && (this.news.rating.news != null) && (this.news.rating.news.size() >= 2) && (this.news.rating.news.get(this.news.rating.news.size() - 1).id != this.news.id);
    }

    private void goToPreviousRatingNews() {
        if (hasPreviousRatingNews()) {
            // The neighbour is taken by the current item's index, which is found by id.
            final RatingNews prevNews = this.news.rating.news.get(indexOfRatingNews(this.news, this.news.rating.news) - 1);
            setRatingNews(prevNews);
        }
    }

    private void goToNextRatingNews() {
        if (hasNextRatingNews()) {
            final RatingNews nextNews = this.news.rating.news.get(indexOfRatingNews(this.news, this.news.rating.news) + 1);
            setRatingNews(nextNews);
        }
    }

    @Override
    public Menu getActionsMenu() {
        // Item ids 0 and 1 are the ones onActionsMenuItemSelected maps to previous and next; each
        // is added only when that step is possible.
        final Menu menu = new Menu(0, 0, R.string.ratings);
        if (hasPreviousRatingNews())
            menu.addMenuItem(new MenuItem(0, R.drawable.ic_lewa, R.string.previous));
        if (hasNextRatingNews())
            menu.addMenuItem(new MenuItem(1, R.drawable.ic_prawa, R.string.next));
        return menu;
    }

    @Override
    public void onActionsMenuItemSelected(int itemId) {
        switch (itemId) {
            case 0:
                goToPreviousRatingNews();
                break;
            case 1:
                goToNextRatingNews();
                break;
        }
    }

    @Override
    public void refreshContent() {
        refreshRatingNews();
    }

    private void refreshRatingNews() {
        final AsyncTask<RatingNews, Object, RatingNews> task = new AsyncTask<RatingNews, Object, RatingNews>() {
            // The item fetched; the user may step to another before the fetch ends.
            private final RatingNews requested = RatingNewsDetailsView.this.news;

            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            // params[0] is the item that was current when the task started, the same object as
            // requested.
            protected RatingNews doInBackground(RatingNews... params) {
                RatingNews ratingNews = null;
                try {
                    ratingNews = Data.getRatingNewsDetails(params[0]);
                } catch (final Exception ex) {
                    logException(ex);
                }
                return ratingNews;
            }

            protected void onPostExecute(RatingNews n) {
                hideLoadingIndicator();
                if (n == null) {
                    showMessage(-1, R.string.rating_news_refresh_failed, false);
                    showRefreshButton();
                } else {
                    if ((requested.rating != null) && (requested.rating.news != null)) {
                        // Swaps the fetched item into the requested item's place. For example, in
                        // [A, B, C] with B requested, n is inserted at 1, giving [A, n, B, C], and B
                        // is then removed, giving [A, n, C].
                        requested.rating.news.add(indexOfRatingNews(requested, requested.rating.news), n);
                        requested.rating.news.remove(requested);
                    }
                    // Shown only if the user is still on the requested item. n now carries
                    // details, so this call does not start another fetch.
                    if (RatingNewsDetailsView.this.news == requested)
                        setRatingNews(n);
                }
            }

        };
        // The current item is passed as the task's single parameter.
        task.execute(this.news);
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.rating_news);
    }

    @Override
    public String getActionBarSubtitle() {
        // Subtitle follows the current item, or is empty while there is none.
        return this.news == null ? null : this.news.title;
    }
}
