/*
 * Screen for enabling and ordering news categories. refreshNewsCategories loads them in the
 * background into one list that this view and its adapter share. Check boxes flip each category's
 * enabled flag, and in reorder mode a dropped row moves within that same list. saveChanges
 * requires at least one enabled category, sends the list in its current order to
 * Data.setUserNewsCategories, then goes back and emits NewsContentOptionsChangedNotification.
 */
package pl.evsavia.ui;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

import pl.evsavia.R;
import pl.evsavia.data.Data;
import pl.evsavia.data.NewsCategory;
import pl.evsavia.ui.view.EditableListView;
import pl.evsavia.ui.view.Menu;
import pl.evsavia.ui.view.MenuItem;

public class NewsContentOptionsView extends AbstractBaseView implements
		EditableListView.OnItemDroppedListener {

	private final NewsContentOptionsListAdapter adapter = new NewsContentOptionsListAdapter(
			this);
	private final EditableListView categoriesList;
	/**
	 * This is the same list object the adapter displays, so changes made here or through the check
	 * boxes affect both. It stays null until the first successful load.
	 */
	private List<NewsCategory> categories;

	public NewsContentOptionsView(final AbstractBaseActivity activity) {
		super(activity);
		activity.getLayoutInflater().inflate(R.layout.news_content_options,
				this);
		categoriesList = (EditableListView) findViewById(R.id.news_categories_list);
		categoriesList.setAdapter(adapter);

		final View okBtn = findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});
		final View cancelBtn = findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}

	public void setNewsCategories(List<NewsCategory> categories) {
		this.categories = categories;
		adapter.setNewsCategories(categories);
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getActionBarTitle() {
		return getResources().getString(R.string.content_options);
	}

	@Override
	public Menu getActionsMenu() {
		final Menu menu = new Menu(0, 0, R.string.news);
		// The drop listener doubles as the mode flag. With no listener set, the menu offers change
		// order with id 0, which enables dragging. With a listener set, it offers OK with id 1,
		// which turns dragging off.
		if (categoriesList.getOnItemDroppedListener() == null) {
			menu.addMenuItem(new MenuItem(0, R.drawable.ic_lista,
					R.string.change_order));
		} else {
			menu.addMenuItem(new MenuItem(1, R.drawable.ic_lista2,
					android.R.string.ok));
		}
		return menu;
	}

	@Override
	public void onActionsMenuItemSelected(int itemId) {
		// The action bar and the options menu share this switch, so both toggle reorder mode the
		// same way.
		onOptionsMenuItemSelected(itemId);
	}

	@Override
	public void onOptionsMenuItemSelected(int itemId) {
		switch (itemId) {
		case 0:
			categoriesList.setOnItemDroppedListener(this);
			break;
		case 1:
			categoriesList.setOnItemDroppedListener(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void itemDropped(int from, int to) {
		// Example: for the order A, B, C with from 0 and to 2, removing A leaves B, C, and
		// inserting it at index 2 gives B, C, A. The insert index refers to the list after the
		// removal.
		final NewsCategory category = categories.get(from);
		categories.remove(from);
		categories.add(to, category);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshContent() {
		refreshNewsCategories();
	}

	public void refreshNewsCategories() {
		final AsyncTask<Object, Object, List<NewsCategory>> task = new AsyncTask<Object, Object, List<NewsCategory>>() {
			@Override
			protected void onPreExecute() {
				showLoadingIndicator(false);
			}

			@Override
			protected List<NewsCategory> doInBackground(Object... params) {
				try {
					return Data.getNewsCategories();
				} catch (final Exception e) {
					logException(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<NewsCategory> categories) {
				hideLoadingIndicator();
				// Null means the fetch threw. Any previously loaded list stays in place.
				if (categories == null) {
					showMessage(-1,
							R.string.news_categories_refresh_error, false);
					showRefreshButton();
				} else {
					setNewsCategories(categories);
				}
			}

		};
		task.execute(new Object[] { null });

	}

	public void saveChanges() {
		// Nothing has been loaded yet, so there is nothing to validate or save.
		if (categories == null) {
			return;
		}

		boolean someSelected = false;
		for (final NewsCategory cat : categories) {
			// ORs the flags together. An empty list leaves the result false, which also blocks
			// saving.
			someSelected |= cat.enabled;
		}

		if (!someSelected) {
			showMessage(-1, R.string.select_some_categories,
					false);
			return;
		}

		final AsyncTask<List<NewsCategory>, Object, List<NewsCategory>> task = new AsyncTask<List<NewsCategory>, Object, List<NewsCategory>>() {
			@Override
			protected void onPreExecute() {
				showLoadingIndicator(true);
			}

			@Override
			protected List<NewsCategory> doInBackground(
					List<NewsCategory>... params) {
				try {
					// This is the shared list itself, so the current order and flags are what gets
					// saved.
					final List<NewsCategory> categories = params[0];
					Data.setUserNewsCategories(categories);
					return categories;
				} catch (final Exception e) {
					logException(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<NewsCategory> categories) {
				hideLoadingIndicator();
				if (categories == null) {
					showMessage(-1, R.string.save_changes_error,
							false);
				} else {
					// Leaves the screen first, then notifies listeners. Nothing is emitted if
					// saving failed.
					activity.onBackPressed();
					notificationCenter
							.emitNotification(
									NewsContentOptionsChangedNotification.class,
									new NewsContentOptionsChangedNotification());
				}
			}

		};
		task.execute(categories);

	}

	@Override
	public AbstractBaseView popView() {
		// Rebinds the rows from the current list before delegating to the base class's popView.
		adapter.notifyDataSetChanged();
		return super.popView();
	}

}
