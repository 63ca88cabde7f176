/*
 * Builds an action bar from an inflated layout with a title, a subtitle and a row of buttons made
 * from a Menu tree. setActionsMenu clears the row and walks the menu recursively. Each item that
 * has a name or a drawable becomes a Button or an ImageButton, and tapping it passes the item id
 * to the listener. The icon and name flags are read only while buttons are built, so changing them
 * has no effect until setActionsMenu runs again.
 */
package pl.evsavia.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.evsavia.R;

public class ActionBarView extends FrameLayout {

	/**
	 * Receives the id of the tapped action button.
	 */
	public interface ActionBarListener {

		void onActionsMenuItemSelected(int itemId);
	}

	private final ViewGroup actionsLay;
	private ActionBarListener listener;
	/**
	 * Controls whether built buttons get the item's drawable; on by default.
	 */
	private boolean showIcons = true;
	private final TextView subtitleTxt;
	private final TextView titleTxt;
	/**
	 * Controls whether an item that has both a drawable and a name becomes a text button; off by
	 * default.
	 */
	private boolean showNames = false;

	public ActionBarView(final Activity activity) {
		super(activity);
		// Inflates into this frame, so the three lookups below depend on the ids in that layout.
		activity.getLayoutInflater().inflate(R.layout.action_bar, this);

		titleTxt = (TextView) findViewById(R.id.title_txt);
		subtitleTxt = (TextView) findViewById(R.id.subtitle_txt);
		actionsLay = (ViewGroup) findViewById(R.id.actions_lay);
	}

	public ActionBarListener getListener() {
		return listener;
	}

	public boolean isShowActionsIconsEnabled() {
		return showIcons;
	}

	public void setShowActionsIconsEnabled(final boolean showIcons) {
		this.showIcons = showIcons;
	}

	public boolean isShowActionsNamesEnabled() {
		return showNames;
	}

	public void setShowActionsNamesEnabled(final boolean showNames) {
		this.showNames = showNames;
	}

	public void setListener(final ActionBarListener listener) {
		this.listener = listener;
	}

	public void setTitle(final String title) {
		titleTxt.setText(title);
	}

	public void setSubtitle(final String subtitle) {
		subtitleTxt.setText(subtitle);
	}

	public void setActionsMenu(final Menu menu) {
		// Clearing first makes a second call replace the buttons rather than append to them; a
		// null menu leaves the row empty.
		actionsLay.removeAllViews();
		addItemsViewsFromMenu(menu);
	}

	/**
	 * Depth-first: the items of each submenu are added before the menu's own items, so a menu with
	 * item A and a submenu holding B shows B, then A.
	 */
	private void addItemsViewsFromMenu(final Menu menu) {
		if (menu == null) {
			return;
		}

		if (menu.getSubMenus() != null) {
			for (final Menu subMenu : menu.getSubMenus()) {
				addItemsViewsFromMenu(subMenu);
			}
		}

		final float menuItemWidth = getResources().getDimension(R.dimen.action_bar_item_width);
		final float menuItemHeight = getResources().getDimension(R.dimen.action_bar_item_height);

		if (menu.getMenuItems() != null) {
			for (final MenuItem item : menu.getMenuItems()) {
				// An item with neither resource id positive gets no button.
				if (item.nameResId > 0 || item.drawableResId > 0) {
					final OnClickListener clickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener is read at click time, so one set after the menu was
							// built still gets clicks.
							if (listener != null) {
								listener.onActionsMenuItemSelected(item.id);
							}
						}
					};

					View button;
					// A text button needs a name and is used when names are enabled or there is no
					// icon. With both ids set and showNames false, the item becomes an image
					// button. With drawable 0 and a name, it becomes a text button.
					if ((showNames || item.drawableResId <= 0) && item.nameResId > 0) {
						// text button
						button = new Button(getContext());
						((Button) button).setText(getResources().getString(item.nameResId));
						if (showIcons && item.drawableResId > 0) {
							((Button) button).setCompoundDrawablesWithIntrinsicBounds(item.drawableResId, 0, 0, 0);
						}
					} else {
						// image button
						button = new ImageButton(getContext());
						if (showIcons && item.drawableResId > 0) {
							((ImageButton) button).setImageResource(item.drawableResId);
						}
					}

					// Dimensions arrive as float pixels and are truncated to int.
					button.setMinimumWidth((int) menuItemWidth);
					button.setMinimumHeight((int) menuItemHeight);
					final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					// The left margin is a quarter of the item width, so a 48px width gives 12.
					lp.leftMargin = (int) (menuItemWidth / 4);
					actionsLay.addView(button, lp);
					button.setOnClickListener(clickListener);
				}
			}
		}
	}
}
