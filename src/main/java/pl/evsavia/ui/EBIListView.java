/*
 * Shows the EBI entries of one rating and opens an entry's details when it is tapped. setRating
 * binds the rating's list to the adapter, and starts a background fetch when that list is still
 * null. The fetched list is stored on the rating and bound by calling setRating again. A failed
 * fetch shows a message and a refresh button, which leads back through refreshContent.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.EBI;
import pl.evsavia.data.Rating;

public class EBIListView extends AbstractBaseView implements AdapterView.OnItemClickListener {
    private Rating rating;

    private final ListView ebiList;
    private final EBIListAdapter adapter;
    
    public EBIListView(final AbstractBaseActivity activity) {
        super(activity);
        
        // Inflates the layout into this view itself, so the list and empty views are then found
        // with this view's findViewById.
        activity.getLayoutInflater().inflate(R.layout.ebi_list, this);
        
        ebiList = (ListView) findViewById(R.id.ebi_list);
        adapter = new EBIListAdapter(activity);
        ebiList.setAdapter(adapter);
        ebiList.setOnItemClickListener(this);
        // The empty view appears whenever the adapter reports zero rows, including while the list
        // is still being fetched.
        ebiList.setEmptyView(findViewById(R.id.empty));
    }
    
    public void setRating(final Rating rating) {
        this.rating = rating;
        hideRefreshButton();
        
        // A null rating clears the list; the adapter holds the rating's own list reference, so
        // later changes to that list show after a redraw.
        adapter.setEBIs(rating == null ? null : rating.ebis);
        adapter.notifyDataSetChanged();
        
        // Fetches only when the rating has no list yet; an empty list counts as loaded and is not
        // fetched again.
        if (rating != null && rating.ebis == null) {
            refreshContent();
        }
    }
    
    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.ebi);
    }
    
    @Override
    public String getActionBarSubtitle() {
        return rating == null ? null : rating.name;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final EBI ebi = (EBI) parent.getAdapter().getItem(position);
        
        if (ebi != null) {
            activity.showEBIDetails(ebi);
        }
    }
    
    @Override
    public void refreshContent() {
        refreshEBIs();
    }

    private void refreshEBIs() {
        // With no rating set there is nothing to fetch, and neither a loading indicator nor a
        // message appears.
        if (rating != null) {
            final AsyncTask<Rating, Object, List<EBI>> task = new AsyncTask<Rating, Object, List<EBI>>() {
                // The rating fetched for; another, or none, may be set before the fetch ends.
                private final Rating requested = rating;

                @Override
                protected void onPreExecute() {
                    showLoadingIndicator(false);
                }

                @Override
                protected List<EBI> doInBackground(Rating... params) {
                    List<EBI> ebis = null;
                    try {
                        ebis = Data.getEBIsForRating(params[0]);
                    } catch (final Exception e) {
                        // The list stays null here, which onPostExecute turns into the failure
                        // message and the refresh button.
                        logException(e);
                    }
                    return ebis;
                }

                @Override
                protected void onPostExecute(List<EBI> ebis) {
                    hideLoadingIndicator();

                    if (ebis == null) {
                        showMessage(-1, R.string.ebis_refresh_failed, false);
                        showRefreshButton();
                    }
                    else {
                        requested.ebis = ebis;
                        // Rebinds the adapter and hides the refresh button, if the rating is still
                        // the one set. The list is non-null now, so no second fetch starts.
                        if (EBIListView.this.rating == requested) {
                            setRating(requested);
                        }
                    }
                }
            };
            task.execute(rating);
        }
    }
}
