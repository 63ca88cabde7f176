/*
 * Puts an ActionBarView above a wrapped view in a vertical layout and keeps the bar's title,
 * subtitle and actions menu in step with the wrapped view's current top. The wrapped view is the
 * main view, so pushes and pops go into it; their topViewChanged reports climb past the inner
 * LinearLayout to this view, which refreshes the bar.
 */
package pl.evsavia.ui;

import android.widget.LinearLayout;

import pl.evsavia.ui.view.ActionBarView;

public class ActionBarDecorView extends AbstractBaseViewGroup implements ActionBarView.ActionBarListener {
	
	private final AbstractBaseView decoratedView;
	private final ActionBarView actionBar;
	
	public ActionBarDecorView(AbstractBaseView decoratedView) {
		super(decoratedView.activity);
		
		LinearLayout lay = new LinearLayout(decoratedView.activity);
		// The layout draws nothing itself, only its children.
		lay.setWillNotDraw(true);
		lay.setOrientation(LinearLayout.VERTICAL);
		addView(lay);
		
		actionBar = new ActionBarView(decoratedView.activity);
		actionBar.setListener(this);
		lay.addView(actionBar);
		
		this.decoratedView = decoratedView;
		// MATCH_PARENT lets the wrapped view take the space left below the bar.
		lay.addView(decoratedView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		updateActionBar();
	}
	
	public ActionBarView getActionBarView() {
		return actionBar;
	}
	
	@Override
	public AbstractBaseView getMainView() {
		return decoratedView;
	}
	
	@Override
	public void topViewChanged(AbstractBaseView topView) {
		super.topViewChanged(topView);
		// After passing the report on, the bar is rebuilt from the wrapped view's current top.
		updateActionBar();
	}
	
	@Override
	public void onActionsMenuItemSelected(int itemId) {
		AbstractBaseView v = decoratedView.getTopView();
		v.onActionsMenuItemSelected(itemId);
		// The handler may change the title or the menu, so the bar is refreshed right after it
		// runs.
		updateActionBar();
	}
	
	private void updateActionBar() {
		// Null only when the wrapped view is a group without a main view; the bar is then cleared.
		AbstractBaseView v = decoratedView.getTopView();
		actionBar.setTitle( v == null ? null : v.getActionBarTitle() );
		actionBar.setSubtitle( v == null ? null : v.getActionBarSubtitle() );
		actionBar.setActionsMenu(v != null ? v.getActionsMenu() : null);
	}
	
	
}
