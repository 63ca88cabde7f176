/*
 * Shows an EPub chapter in a web view, with a full-size overlay that covers the page while it
 * loads and then fades out. setEPub loads the chapter file. The client shows the overlay when a
 * page starts; when it finishes, the client reapplies the colour mode. After 600 ms it hides the
 * overlay, resets the font size and fades the overlay out, then tells the NewsDetailsView to hide
 * its loading indicator. Colour mode and font size reach the page as javascript: URLs that call
 * page script functions.
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.net.URISyntaxException;

import pl.evsavia.R;
import pl.evsavia.data.epub.EPubUtils;
import pl.evsavia.ui.NewsDetailsView;

public class EPubView extends FrameLayout {
	private final HTML5WebView webView;
	private final View overlay;
	private NewsDetailsView newsDetailsView;
	private int colorMode = 0;
	/**
	 * changeFontSize cycles this through -2, 0 and 1; -2 is also the value set after each page
	 * load.
	 */
	private int fontSize = -2;

	public EPubView(Context context) {
		super(context);

		this.webView = new HTML5WebView(context);
		webView.setWebViewClient(new EPubWebViewClient());
		addView(webView.getLayout());
		overlay = new View(context);
		// The overlay is added after the web view, so it draws above the web view.
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setColorMode(colorMode);
	}

	public EPubView(Context context, AttributeSet attrs) throws URISyntaxException {
		super(context, attrs);

		this.webView = new HTML5WebView(context);
		webView.setWebViewClient(new EPubWebViewClient());
		addView(webView.getLayout());
		overlay = new View(context);
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setColorMode(colorMode);
	}

	/**
	 * newsDetailsView must be set before a page finishes loading, because the finish handler calls
	 * it.
	 */
	public void setEPub(final Uri epub, final NewsDetailsView newsDetailsView) {
		webView.clearCache(false);
		this.newsDetailsView = newsDetailsView;

		if (epub == null) {
			// A null epub loads an empty document.
			webView.loadData("", "", "");
		} else {
			webView.loadUrl("file://" + EPubUtils.getEPubFilename(epub));
		}
	}

	/**
	 * Toggles between 0 and 1.
	 */
	public void changeColorMode() {
		colorMode++;
		colorMode %= 2;
		setColorMode(colorMode);
	}

	/**
	 * Trace: -2 becomes -1, which is skipped to 0; 0 becomes 1; 1 becomes 2, which wraps to -2.
	 */
	public void changeFontSize() {
		fontSize++;
		if (fontSize == -1) {
			fontSize = 0;
		} else if (fontSize == 2) {
			fontSize = -2;
		}
		setFontSize(fontSize);
	}

	public void setColorMode(final int colorMode) {
		this.colorMode = colorMode;
		// Mode 0 uses the background colour and any other mode uses white, on this frame, the web
		// view and the overlay alike.
		final int color = getResources().getColor(colorMode == 0 ? R.color.background : R.color.white);
		setBackgroundColor(color);
		webView.setBackgroundColor(color);
		webView.loadUrl("javascript:changeColorMode(" + colorMode + ")");
		overlay.setBackgroundColor(color);
	}

	public void setFontSize(final int fontSize) {
		this.fontSize = fontSize;
		// The script gets the size plus one, so -2, 0 and 1 become -1, 1 and 2.
		webView.loadUrl("javascript:changeFontSize(" + (fontSize + 1) + ")");
	}

	public void destroyNews() {
		webView.destroy();
	}

	public class EPubWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true only for the toolbar switch address, so the web view does not load it;
			// every other address loads normally.
			return url.contentEquals("biznes://switch-toolbar");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			overlay.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Reapplied so that the newly loaded page gets the current mode.
			setColorMode(colorMode);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// The overlay is set invisible, then faded from full to zero alpha over 300
					// ms.
					overlay.setVisibility(View.INVISIBLE);
					Animation anim = new AlphaAnimation(1f, 0f);
					anim.setDuration(300);
					// The font size is reset to -2 on each page load, replacing any size chosen
					// through changeFontSize.
					setFontSize(-2);
					anim.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							newsDetailsView.hideLoadingIndicator();
						}
					});
					overlay.startAnimation(anim);
				}
			}, 600);
		}
	}
}
