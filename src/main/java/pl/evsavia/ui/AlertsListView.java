/*
 * Shows the user's alerts in a list, with an ad banner, an options entry for single alerts, and
 * add and remove actions. Alerts are loaded off the UI thread by refreshAlerts and handed to
 * setAlerts, which sorts them and feeds the adapter; a failed load shows a message and a refresh
 * button instead. A listener on the shared notification center reloads the list whenever alert
 * options change. Both removal choices go through a choice dialog and a confirm dialog, run in the
 * background and reload the list on success.
 */
package pl.evsavia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Alert;
import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.ui.view.AdView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;
import pl.polidea.utility.notificationcenter.NotificationCenter;

/**
 * Widok listy alertów - zawiera listę alertów oraz menu do akcji.
 */
public class AlertsListView extends AbstractBaseView implements AdapterView.OnItemClickListener {

	/**
	 * Holds the rows shown by alertsList; setAlerts replaces its contents.
	 */
	private final AlertsListAdapter adapter = new AlertsListAdapter(this);
	private final ListView alertsList;

	public AlertsListView(AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.alerts_list, this);
		this.alertsList = (ListView) this.findViewById(R.id.alerts_list);
		this.alertsList.setOnItemClickListener(this);
		this.alertsList.setAdapter(this.adapter);
		this.alertsList.setEmptyView(this.findViewById(R.id.empty));
		final AdView alertsAd = (AdView) this.findViewById(R.id.ad);
		alertsAd.setArea("biznes");
		alertsAd.setType("ADLAJT_B");
		alertsAd.refreshAd();
		// Each constructed view registers its own listener. The listener removes itself only when
		// a notification arrives after the view has left the hierarchy, so a detached view stays
		// registered until then.
		AlertsListView.notificationCenter.registerListener(AlertsOptionsChangedNotification.class,
				new NotificationCenter.NotificationListener<AlertsOptionsChangedNotification>() {
					@Override
					public void notificationReceived(AlertsOptionsChangedNotification notification) {
						if (!AlertsListView.this.isInViewHierarchy()) {
							AlertsListView.notificationCenter.unregisterListener(AlertsOptionsChangedNotification.class,
									this);
						} else {
							AlertsListView.this.refreshContent(); // przy zmianach opcji alertu zawsze spróbuj
																	// odświeżyć listę alertów
						}
					}
				});
	}

	/**
	 * Sorts the caller's list in place, so the caller sees the new order too. It hides the refresh
	 * button because a successful load replaces the failure state.
	 */
	public void setAlerts(List<Alert> alerts) {
		this.hideRefreshButton();
		// Dated alerts come first in ascending date order, and undated ones follow. For example,
		// D2, null, D1 becomes D1, D2, null.
		Collections.sort(alerts, new Comparator<Alert>() { // uszereguj alerty według daty; te bez daty idą
															// na koniec
			@Override
			public int compare(Alert lhs, Alert rhs) {
				if ((lhs.date == null) && (rhs.date != null)) {
					return 1;
				} else if ((lhs.date != null) && (rhs.date == null)) {
					return -1;
				} else if ((lhs.date == null) && (rhs.date == null)) {
					return 0;
				} else {
					return lhs.date.compareTo(rhs.date);
				}
			}
		});
		this.adapter.setAlerts(alerts);
		// The adapter must be told about the new data before the ListView redraws; the layout
		// animation then plays over the fresh rows.
		this.adapter.notifyDataSetChanged();
		this.alertsList.scheduleLayoutAnimation();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through the parent's adapter, so the position maps onto the sorted
		// list.
		Alert alert = (Alert) parent.getAdapter().getItem(position);
		if ((alert == null) || (alert.rating == null)) {
			return; // alert musi mieć notowanie
		}
		// Only undated alerts that have a rating open the options screen; taps on any other row do
		// nothing.
		if (alert.date != null) {
			return; // opcje tylko dla alertów bez daty
		}
		this.activity.showAlertOptions(alert);
	}

	@Override
	public String getActionBarTitle() {
		return this.getResources().getString(R.string.alerts);
	}

	@Override
	public void refreshContent() {
		this.refreshAlerts();
	}

	private void refreshAlerts() {
		AsyncTask<Object, Object, List<Alert>> task = new AsyncTask<Object, Object, List<Alert>>() {

			@Override
			protected void onPreExecute() {
				AlertsListView.this.showLoadingIndicator(false);
			}

			@Override
			protected List<Alert> doInBackground(Object... params) {
				try {
					// Any exception, not just DataException, becomes null, which onPostExecute
					// treats as a failed load.
					return Data.getAlerts();
				} catch (Exception e) {
					AlertsListView.this.logException(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<Alert> alerts) {
				AlertsListView.this.hideLoadingIndicator();
				// Only null means failure. An empty list still goes through setAlerts, and the
				// list then shows its empty view.
				if (alerts == null) {
					AlertsListView.this.showMessage(-1, R.string.alerts_refresh_failed, false);
					AlertsListView.this.showRefreshButton();
				} else {
					AlertsListView.this.setAlerts(alerts);
				}
			}
		};
		task.execute((Object) null);
	}

	@Override
	public Menu getActionsMenu() {
		// Item keys 0 and 1 must match the cases in onActionsMenuItemSelected.
		Menu actionsMenu = new Menu(0, -1, R.string.alerts);
		actionsMenu.addMenuItem(new MenuItem(0, R.drawable.ic_dodaj, R.string.add_alert));
		actionsMenu.addMenuItem(new MenuItem(1, R.drawable.ic_usun, R.string.remove_alert));
		return actionsMenu;
	}

	@Override
	public void onActionsMenuItemSelected(int key) {
		switch (key) {
			case 0:
				// A fresh Alert with no fields set opens the options screen to create a new alert.
				this.activity.showAlertOptions(new Alert());
				break;
			case 1:
				this.showRemoveDialog();
				break;
		}
	}

	@Override
	public void onOptionsMenuItemSelected(int key) {
		// The options menu reuses the action keys, so both menus behave the same way.
		this.onActionsMenuItemSelected(key);
	}

	private void showRemoveDialog() {
		AlertDialog.Builder dial = new AlertDialog.Builder(this.alertsList.getContext());
		dial.setTitle(R.string.remove_alerts);
		// Index 0 removes archived alerts and index 1 removes all of them; the chosen index
		// reaches the confirm dialog as which.
		CharSequence[] opts = { this.getResources().getString(R.string.remove_archive_alerts),
				this.getResources().getString(R.string.remove_all_alerts) };
		dial.setItems(opts, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, final int which) {
				AlertDialog.Builder dialBuilder = new AlertDialog.Builder(AlertsListView.this.activity);
				dialBuilder.setTitle(R.string.deleting);
				dialBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int w) {
						// Any index other than 0 deletes all alerts.
						if (which == 0) {
							AlertsListView.this.deleteArchiveAlerts();
						} else {
							AlertsListView.this.deleteAllAlerts();
						}
					}
				});
				dialBuilder.setMessage(R.string.really_delete);
				// A null listener means the cancel button only dismisses the dialog.
				dialBuilder.setNegativeButton(R.string.cancel, null);
				dialBuilder.setCancelable(true);
				dialBuilder.create().show();
			}
		});
		dial.setCancelable(true);
		dial.create().show();
	}

	private void deleteAllAlerts() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Data.deleteAllUserAlerts();
					return Boolean.valueOf(true);
				} catch (DataException e) {
					AlertsListView.this.logException(e);
					return Boolean.valueOf(false);
				}
			}

			@Override
			protected void onPreExecute() {
				AlertsListView.this.showLoadingIndicator(true);
			}

			@Override
			protected void onPostExecute(Boolean removed) {
				AlertsListView.this.hideLoadingIndicator();
				// doInBackground returns true or false, never null, so unboxing here is sound.
				if (!removed.booleanValue()) {
					AlertsListView.this.showMessage(-1, R.string.save_changes_error, false);
				} else {
					// After a successful delete the list is fetched again rather than edited
					// locally.
					AlertsListView.this.refreshContent();
				}
			}
		};
		task.execute();
	}

	private void deleteArchiveAlerts() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				AlertsListView.this.showLoadingIndicator(true);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Only DataException is turned into false here; any other exception is not
					// caught by this method.
					Data.deleteArchiveUserAlerts();
					return Boolean.valueOf(true);
				} catch (DataException e) {
					AlertsListView.this.logException(e);
					return Boolean.valueOf(false);
				}
			}

			@Override
			protected void onPostExecute(Boolean removed) {
				AlertsListView.this.hideLoadingIndicator();
				if (!removed.booleanValue()) {
					AlertsListView.this.showMessage(-1, R.string.save_changes_error, false);
				} else {
					AlertsListView.this.refreshContent();
				}
			}
		};
		task.execute();
	}
}
