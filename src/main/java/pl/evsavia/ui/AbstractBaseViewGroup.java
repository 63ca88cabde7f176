/*
 * Forwards every stack, title, menu and refresh call to the view that getMainView supplies, so the
 * group itself is never the top of a stack. A null main view is treated as an empty stack: getters
 * return null, isViewStackEmpty returns true and pushes, pops and menu selections are dropped.
 */
package pl.evsavia.ui;

import pl.evsavia.ui.view.Menu;

public abstract class AbstractBaseViewGroup extends AbstractBaseView {
	
	
	public AbstractBaseViewGroup(AbstractBaseActivity activity) {
		super(activity);
	}
	
	
	/**
	 * Called again on every forwarded call, so it should keep returning the same view.
	 */
	public abstract AbstractBaseView getMainView();
	
	
	@Override
	public void refreshContent() {
		if (getMainView() != null) {
			getMainView().refreshContent();
		}
	}
	
	@Override
	public String getActionBarTitle() {
		return getMainView() == null ? null : getMainView().getActionBarTitle();
	}
	
	@Override
	public String getActionBarSubtitle() {
		return getMainView() == null ? null : getMainView().getActionBarSubtitle();
	}
	
	@Override
	public Menu getActionsMenu() {
		return getMainView() == null ? null : getMainView().getActionsMenu();
	}
	
	@Override
	public void onActionsMenuItemSelected(int itemId) {
		if (getMainView() != null) {
			getMainView().onActionsMenuItemSelected(itemId);
		}
	}
	
	@Override
	public Menu getOptionsMenu() {
		return getMainView() == null ? null : getMainView().getOptionsMenu();
	}
	
	@Override
	public void onOptionsMenuItemSelected(int itemId) {
		if (getMainView() != null) {
			getMainView().onOptionsMenuItemSelected(itemId);
		}
	}
	
	@Override
	public boolean isViewStackEmpty() {
		return getMainView() == null ? true : getMainView().isViewStackEmpty();
	}
	
	@Override
	public AbstractBaseView getTopView() {
		// Unlike the base class, this returns null rather than the group itself when there is no
		// main view.
		return getMainView() == null ? null : getMainView().getTopView();
	}
	
	@Override
	public void pushView(AbstractBaseView view) {
		if (getMainView() != null) {
			getMainView().pushView(view);
		}
	}
	
	@Override
	public AbstractBaseView popView() {
		return getMainView() == null ? null : getMainView().popView();
	}
	
	
}
