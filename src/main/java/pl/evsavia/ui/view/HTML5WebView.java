/*
 * A WebView with JavaScript enabled that wraps itself, at construction, in a full-size
 * FrameLayout. Callers add getLayout() to the screen instead of the view itself, because the view
 * already has that layout as its parent.
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * WebView with JavaScript on, held in a layout that is added to the screen in its place.
 */
public class HTML5WebView extends WebView {
	private final FrameLayout layout;

	public HTML5WebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		layout = new FrameLayout(context);
		layout.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getLayout() {
		return layout;
	}
}
