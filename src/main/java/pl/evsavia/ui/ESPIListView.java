/*
 * Lists the ESPI entries of one rating and hands a tapped entry to the activity to show its
 * details. setRating points the adapter at the rating's list, and starts a background fetch when
 * that list is null. On success the list is stored on the rating and bound through setRating
 * again. On failure a message and a refresh button appear, and the button leads back through
 * refreshContent.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.ESPI;
import pl.evsavia.data.Rating;

public class ESPIListView extends AbstractBaseView implements AdapterView.OnItemClickListener {
    private Rating rating;

    private final ListView espiList;
    private final ESPIListAdapter adapter;
    
    public ESPIListView(final AbstractBaseActivity activity) {
        super(activity);
        
        // Inflates the layout into this view itself, so the list and empty views are then found
        // with this view's own findViewById.
        activity.getLayoutInflater().inflate(R.layout.espi_list, this);
        
        espiList = (ListView) findViewById(R.id.espi_list);
        adapter = new ESPIListAdapter(activity);
        espiList.setAdapter(adapter);
        espiList.setOnItemClickListener(this);
        // The empty view stays visible while the adapter has zero rows, including during the first
        // fetch.
        espiList.setEmptyView(findViewById(R.id.empty));
    }
    
    public void setRating(final Rating rating) {
        this.rating = rating;
        hideRefreshButton();
        
        // A null rating clears the list; the adapter shares the rating's list reference, so edits
        // to it show once the list is redrawn.
        adapter.setESPIs(rating == null ? null : rating.espis);
        adapter.notifyDataSetChanged();
        
        // An empty list counts as loaded; only a null list starts a fetch.
        if (rating != null && rating.espis == null) {
            refreshContent();
        }
    }
    
    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.espi);
    }
    
    @Override
    public String getActionBarSubtitle() {
        return rating == null ? null : rating.name;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The entry is read from the adapter, so the tapped position indexes straight into the
        // rating's list.
        final ESPI espi = (ESPI) parent.getAdapter().getItem(position);
        
        if (espi != null) {
            activity.showESPIDetails(espi);
        }
    }
    
    @Override
    public void refreshContent() {
        refreshESPIs();
    }

    private void refreshESPIs() {
        // With no rating set nothing is fetched, and no loading indicator is shown.
        if (rating != null) {
            final AsyncTask<Rating, Object, List<ESPI>> task = new AsyncTask<Rating, Object, List<ESPI>>() {
                // The rating fetched for; another, or none, may be set before the fetch ends.
                private final Rating requested = rating;

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(false);
                }

                @Override
                protected List<ESPI> doInBackground(Rating... params) {
                    List<ESPI> espis = null;
                    try {
                        espis = Data.getESPIsForRating(params[0]);
                    } catch (final Exception e) {
                        // The result stays null, which onPostExecute reports with the failure
                        // message and the refresh button.
                        logException(e);
                    }
                    return espis;
                }

                @Override
                protected void onPostExecute(List<ESPI> espis) {
                    hideLoadingIndicator();

                    if (espis == null) {
                        showMessage(-1, R.string.espis_refresh_failed, false);
                        showRefreshButton();
                    }
                    else {
                        requested.espis = espis;
                        // Rebinds the adapter and hides the refresh button, if the rating is still
                        // the one set. The list is non-null now, so no second fetch starts.
                        if (ESPIListView.this.rating == requested) {
                            setRating(requested);
                        }
                    }
                }
            };
            task.execute(rating);
        }
    }
}
