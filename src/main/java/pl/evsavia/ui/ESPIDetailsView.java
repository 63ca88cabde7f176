/*
 * Shows one ESPI entry's HTML details in a WebView and lets the user step through the entries of
 * the same rating from the actions menu. setESPI renders whatever details the entry has, and
 * starts a background fetch when they are null. The fetched copy replaces the entry in the
 * rating's list and is shown if the user has not moved on. The previous and next checks decide
 * both which menu items appear and whether a step does anything.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.ESPI;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;

public class ESPIDetailsView extends AbstractBaseView {
    private ESPI espi;
    
    private final WebView detailsWeb;

    public ESPIDetailsView(AbstractBaseActivity activity) {
        super(activity);
        
        activity.getLayoutInflater().inflate(R.layout.espi_details, this);
        detailsWeb = (WebView) findViewById(R.id.details_web);
    }
    
    /**
     * The entry must not be null, since its details are read right away.
     */
    public void setESPI(ESPI espi) {
        this.espi = espi;
        hideRefreshButton();

        Log.v("ESPIDetailsView", "espi.details " + espi.details);
        
        // Null details render as an empty page, which also clears the last entry's content while
        // the fetch runs.
        detailsWeb.loadDataWithBaseURL("fake://not/needed", espi.details == null ? "" : espi.details, "text/html", "utf-8", "");

        if (espi.details == null)
        {
            refreshContent();
        }
    }
    
    /**
     * Linear search comparing ids with ==; returns -1 when no entry matches.
     */
    private int indexOfESPI(final ESPI espi, final List<ESPI> espis) {
        for (int i = 0; i != espis.size(); ++i) {
            if (espi.id == espis.get(i).id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs at least two entries, with the current one not first. Example: in [A, B, C] with B
     * current, the first id is A's, so this is true, and goToPreviousESPI moves to index 1 - 1 =
     * 0, which is A.
     */
    private boolean hasPreviousESPI() {
        return espi != null &&
                espi.rating != null &&
                espi.rating.espis != null &&
                espi.rating.espis.size() >= 2 &&
                espi.rating.espis.get(0).id != espi.id;
    }

    /**
     * Same checks, made against the last entry. Example: with C current in [A, B, C], the last id
     * equals C's, so this is false and no Next item is offered.
     */
    private boolean hasNextESPI() {
        return espi != null &&
                espi.rating != null &&
                espi.rating.espis != null &&
                espi.rating.espis.size() >= 2 &&
                espi.rating.espis.get(espi.rating.espis.size() - 1).id != espi.id;
    }

    private void goToPreviousESPI() {
        if (hasPreviousESPI()) {
            ESPI espi = this.espi.rating.espis.get(indexOfESPI(this.espi, this.espi.rating.espis) - 1);
            setESPI(espi);
        }
    }

    private void goToNextESPI() {
        if (hasNextESPI()) {
            ESPI espi = this.espi.rating.espis.get(indexOfESPI(this.espi, this.espi.rating.espis) + 1);
            setESPI(espi);
        }
    }

    @Override
    public Menu getActionsMenu() {
        // Built from the current entry, so the items offered match the previous and next checks at
        // the moment the menu is built.
        final Menu menu = new Menu(0, 0, R.string.espi_details);
        
        if (hasPreviousESPI()) {
            menu.addMenuItem(new MenuItem(0, R.drawable.ic_lewa, R.string.previous));
        }
        
        if (hasNextESPI()) {
            menu.addMenuItem(new MenuItem(1, R.drawable.ic_prawa, R.string.next));
        }
        
        return menu;
    }
    
    @Override
    public void onActionsMenuItemSelected(final int itemId) {
        // Ids 0 and 1 match the items added in getActionsMenu; any other id is ignored.
        switch (itemId) {
        case 0: goToPreviousESPI(); break;
        case 1: goToNextESPI(); break;
        }
    }
    
    @Override
    public void refreshContent() {
        refreshESPI();
    }
    
    private void refreshESPI() {
        final AsyncTask<ESPI, Object, ESPI> task = new AsyncTask<ESPI, Object, ESPI>() {
            // The entry fetched; the user may step to another before the fetch ends.
            private final ESPI requested = espi;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the fetch. The fetch itself runs in doInBackground,
                // off that thread, and onPostExecute runs back on the UI thread.
                showLoadingIndicator(false);
            }

            @Override
            protected ESPI doInBackground(ESPI... params) {
                ESPI espi = null;
                try {
                    espi = Data.getESPIDetails(params[0]);
                } catch (final Exception e) {
                }
                return espi;
            }

            @Override
            protected void onPostExecute(ESPI espi) {
                hideLoadingIndicator();

                if (espi == null) {
                    showMessage(-1, R.string.espis_refresh_failed, false);
                    showRefreshButton();
                }
                else {
                    // Swaps the fetched copy into the requested entry's slot. The index is taken
                    // before anything changes, and the insert comes before the remove. Example:
                    // [A, B, C] with B at 1 becomes [A, B', B, C], then [A, B', C].
                    if (requested.rating != null &&
                            requested.rating.espis != null) {
                        requested.rating.espis.add(indexOfESPI(requested, requested.rating.espis),
                                espi);
                        requested.rating.espis.remove(requested);
                    }
                    
                    // Shown only if the user is still on the requested entry. The copy triggers
                    // another fetch only if its details are still null.
                    if (ESPIDetailsView.this.espi == requested) {
                        setESPI(espi);
                    }
                }
            }
        };
        // The entry passed here is the same one captured in requested, and it arrives as
        // params[0].
        task.execute(espi);
    }
    
    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.espi_details);
    }
    
    @Override
    public String getActionBarSubtitle() {
        // No subtitle when there is no entry or the entry has no rating.
        return espi == null || espi.rating == null ? null : espi.rating.name;
    }
}
