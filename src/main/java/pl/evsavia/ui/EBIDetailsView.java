package pl.evsavia.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.EBI;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;

/**
 * Shows one EBI's HTML details and lets the user step to the previous or next entry of the same
 * rating's list (ebi.rating.ebis).
 */
public class EBIDetailsView extends AbstractBaseView {
    private EBI ebi;
    
    private final WebView detailsWeb;

    public EBIDetailsView(AbstractBaseActivity activity) {
        super(activity);
        
        activity.getLayoutInflater().inflate(R.layout.ebi_details, this);
        detailsWeb = (WebView) findViewById(R.id.details_web);
    }
    
    /**
     * The argument must not be null, because its details are read at once. When details are null,
     * an empty page is shown and a fetch starts. That fetch ends by calling this method again with
     * the fetched copy.
     */
    public void setEBI(EBI ebi) {
        this.ebi = ebi;
        hideRefreshButton();
        
        Log.v("EBIDetailsView", "ebi.details " + ebi.details);
        
        // Loading an empty string when details are null clears the previous entry's page while the
        // new one loads.
        detailsWeb.loadDataWithBaseURL("fake://not/needed", ebi.details == null ? "" : ebi.details, "text/html", "utf-8", "");

        if (ebi.details == null)
        {
            refreshContent();
        }
    }
    
    /**
     * Matches by id rather than by reference, so a freshly fetched copy finds the same slot as the
     * instance it replaces. Returns -1 when no entry has that id.
     */
    private int indexOfEBI(final EBI ebi, final List<EBI> ebis) {
        for (int i = 0; i != ebis.size(); ++i) {
            if (ebi.id == ebis.get(i).id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only for a list of two or more entries whose first id differs from the current one. The
     * current entry is expected to be in the list, since goToPreviousEBI steps to its index - 1.
     */
    private boolean hasPreviousEBI() {
        return ebi != null &&
                ebi.rating != null &&
                ebi.rating.ebis != null &&
                ebi.rating.ebis.size() >= 2 &&
                ebi.rating.ebis.get(0).id != ebi.id;
    }

    /**
     * Mirrors hasPreviousEBI, but compares against the last entry, since goToNextEBI steps to
     * index + 1.
     */
    private boolean hasNextEBI() {
        return ebi != null &&
                ebi.rating != null &&
                ebi.rating.ebis != null &&
                ebi.rating.ebis.size() >= 2 &&
                ebi.rating.ebis.get(ebi.rating.ebis.size() - 1).id != ebi.id;
    }

    private void goToPreviousEBI() {
        if (hasPreviousEBI()) {
            EBI ebi = this.ebi.rating.ebis.get(indexOfEBI(this.ebi, this.ebi.rating.ebis) - 1);
            setEBI(ebi);
        }
    }

    private void goToNextEBI() {
        if (hasNextEBI()) {
            EBI ebi = this.ebi.rating.ebis.get(indexOfEBI(this.ebi, this.ebi.rating.ebis) + 1);
            setEBI(ebi);
        }
    }

    @Override
    public Menu getActionsMenu() {
        // Item ids 0 and 1 must match the cases in onActionsMenuItemSelected.
        final Menu menu = new Menu(0, 0, R.string.ebi_details);
        
        if (hasPreviousEBI()) {
            menu.addMenuItem(new MenuItem(0, R.drawable.ic_lewa, R.string.previous));
        }
        
        if (hasNextEBI()) {
            menu.addMenuItem(new MenuItem(1, R.drawable.ic_prawa, R.string.next));
        }
        
        return menu;
    }
    
    @Override
    public void onActionsMenuItemSelected(final int itemId) {
        // Any other id is ignored.
        switch (itemId) {
        case 0: goToPreviousEBI(); break;
        case 1: goToNextEBI(); break;
        }
    }
    
    @Override
    public void refreshContent() {
        refreshEBI();
    }
    
    private void refreshEBI() {
        final AsyncTask<EBI, Object, EBI> task = new AsyncTask<EBI, Object, EBI>() {
            // The entry fetched; the user may step to another before the fetch ends.
            private final EBI requested = ebi;

            @Override
            protected void onPreExecute() {
                showLoadingIndicator(false);
            }

            @Override
            protected EBI doInBackground(EBI... params) {
                EBI ebi = null;
                try {
                    // Any exception is swallowed and leaves the result null, which onPostExecute
                    // treats as a failed fetch.
                    ebi = Data.getEBIDetails(params[0]);
                } catch (final Exception e) {
                }
                return ebi;
            }

            @Override
            protected void onPostExecute(EBI ebi) {
                hideLoadingIndicator();

                // The refresh button shown here is hidden again by the next setEBI call.
                if (ebi == null) {
                    showMessage(-1, R.string.ebis_refresh_failed, false);
                    showRefreshButton();
                }
                else {
                    // Swaps the fetched copy into the requested entry's slot. The index is taken
                    // before anything changes, and the insert comes before the remove. Example:
                    // [A, B, C] with B at 1 becomes [A, B', B, C], then [A, B', C].
                    if (requested.rating != null &&
                            requested.rating.ebis != null) {
                        requested.rating.ebis.add(indexOfEBI(requested, requested.rating.ebis),
                                ebi);
                        requested.rating.ebis.remove(requested);
                    }
                    
                    // Shown only if the user is still on the requested entry. The copy triggers
                    // another fetch only if its details are still null.
                    if (EBIDetailsView.this.ebi == requested) {
                        setEBI(ebi);
                    }
                }
            }
        };
        task.execute(ebi);
    }
    
    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.ebi_details);
    }
    
    @Override
    public String getActionBarSubtitle() {
        return ebi == null || ebi.rating == null ? null : ebi.rating.name;
    }
}
