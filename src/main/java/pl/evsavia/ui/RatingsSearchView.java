/*
 * Lets the user find a rating by typing the start of its name or short name, and reports the
 * chosen one to a listener. refreshContent loads every rating once in the background into
 * allRatings, and until that finishes typing does nothing. After that, each text change cancels
 * the previous filter task and starts a new one over allRatings, optionally limited to one
 * classification type, and the result goes to the adapter. A tap hides the keyboard and passes the
 * rating on, but only when a listener is set.
 */
package pl.evsavia.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.Rating;

public final class RatingsSearchView extends AbstractBaseView implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Implemented by the view that opened the search; told which rating was tapped.
     */
    public interface RatingsSearchListener {
        void onRatingSelected(Rating rating);
    }
    
    private final EditText searchEdit;
    private final ListView ratingsList;
    private final RatingsSearchListAdapter adapter = new RatingsSearchListAdapter(this);
    private RatingsSearchListener listener;
    /**
     * 0 keeps every classification type; any other value keeps only ratings whose
     * classificationType equals it. Read by the filter task on its worker thread.
     */
    private int classificationType;
    /**
     * Null until refreshAllRatings succeeds; applyFilter does nothing while it is null.
     */
    private List<Rating> allRatings;
    private AsyncTask<String, Object, List<Rating>> filterTask;
    
    public RatingsSearchView(AbstractBaseActivity act) {
        super(act);
        act.getLayoutInflater().inflate(R.layout.ratings_search, this);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);
        // Any editor action, such as the keyboard's done key, only hides the keyboard and is
        // reported as handled.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard(v);
                return true;
            }
        });
        ratingsList = (ListView) findViewById(R.id.ratings_list);
        // The empty view shows whenever the adapter has no rows, including before any search text
        // is typed.
        ratingsList.setEmptyView(findViewById(R.id.empty));
        ratingsList.setAdapter(adapter);
        ratingsList.setOnItemClickListener(this);
    }

    /**
     * @return the classificationType
     */
    public int getRatingsClassificationType() {
        return classificationType;
    }

    /**
     * @param type
     *            the classificationType to set
     */
    public void setRatingsClassificationType(int type) {
        this.classificationType = type;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.ratings);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        applyFilter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Rating rating = (Rating) parent.getItemAtPosition(position);
        // Taps are ignored when no listener is set, so the keyboard stays open in that case.
        if (rating != null && listener != null) {
            hideKeyboard(searchEdit);
            listener.onRatingSelected(rating);
        }
    }

    public RatingsSearchListener getListener() {
        return listener;
    }

    public void setListener(RatingsSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void refreshContent() {
        refreshAllRatings();
    }

    private void hideKeyboard(TextView v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void refreshAllRatings() {
        AsyncTask<Object, Object, List<Rating>> task = new AsyncTask<Object, Object, List<Rating>>() {

            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }
            
            @Override
            protected List<Rating> doInBackground(Object... params) {
                try {
                    return Data.getRatings();
                } catch (Exception e) {
                    logException(e);
                    return null;
                }
            }
            
            @Override
            protected void onPostExecute(List<Rating> ratings) {
                hideLoadingIndicator();
                // On failure the message depends on connectivity: with a connected active network
                // the ratings error is shown, otherwise the connection error; both cases offer the
                // refresh button.
                if (ratings == null) {
                    ConnectivityManager cmgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cmgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        showMessage(-1, R.string.ratings_refresh_error, false);
                    } else {
                        showMessage(-1, R.string.connection_error, false);
                    }
                    showRefreshButton();
                } else {
                    // Filtering right after the load picks up any text typed while loading.
                    allRatings = ratings;
                    applyFilter();
                }
            }
        };
        task.execute(new Object[]{null});
    }
    
    private void applyFilter() {
        if (allRatings != null) {
            // Cancelling the previous task keeps an older result from overwriting a newer one,
            // since onPostExecute is skipped for cancelled tasks.
            if (filterTask != null && filterTask.isCancelled() == false)
                filterTask.cancel(true);
            filterTask = new AsyncTask<String, Object, List<Rating>>() {

                @Override
                protected List<Rating> doInBackground(String... strings) {
                    String query = strings[0].toLowerCase(Locale.ENGLISH).trim();
                    List<Rating> ratings;
                    // An empty or blank query returns null, which clears the list rather than
                    // showing every rating.
                    if (TextUtils.isEmpty(query)) {
                        return null;
                    } else {
                        ratings = new ArrayList<Rating>();
                        for (Rating r: allRatings) {
                            if (classificationType == 0 || r.classificationType == classificationType) {
                                // Case-insensitive prefix match on name or shortName. Example:
                                // "ab" keeps "Abc" but not "Cab".
                                if (r.name.toLowerCase(Locale.ENGLISH).startsWith(query) || 
                                        r.shortName.toLowerCase(Locale.ENGLISH).startsWith(query))
                                    ratings.add(r);
                            }
                        }
                    } 
                    return ratings;
                }
                
                @Override
                protected void onPostExecute(List<Rating> list) {
                    adapter.setRatings(list);
                    adapter.notifyDataSetChanged();
                }
            };
            // The raw text is passed in; trimming and lowercasing happen in the task.
            filterTask.execute(searchEdit.getText().toString());
        }
    }
}
