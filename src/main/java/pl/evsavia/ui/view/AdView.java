/*
 * Image view that loads an ad description in the background, shows its image, opens its link on
 * tap and hides itself after a timed delay. refreshAd builds a request address from the area, type
 * and size, then runs an AsyncTask: onPreExecute resets the image, the load runs off the UI
 * thread, and the result goes to setAd on the UI thread. setAd is the one place that stores the
 * ad, swaps the image, sets visibility and schedules the close timer, and that timer calls
 * setAd(null).
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import pl.evsavia.ad.AdUtils;
import pl.evsavia.data.Ad;
import pl.polidea.imagemanager.ManagedImageView;

public final class AdView extends ManagedImageView implements View.OnClickListener {

	/**
	 * Default size used in the request until setAdSize is called.
	 */
	private int adWidth = 480;
	private int adHeight = 75;
	private Ad ad;
	private String area;
	private String type;
	private Runnable closeTask;

	public AdView(final Context context) {
		super(context);
		setOnClickListener(this);
		setKeepStrongCache(true);
		setPreviewEnabled(false);
	}

	public AdView(final Context context, final AttributeSet attr) {
		super(context, attr);
		setOnClickListener(this);
		setKeepStrongCache(true);
		setPreviewEnabled(false);
	}

	public void setArea(final String area) {
		this.area = area;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAdSize(final int width, final int height) {
		this.adWidth = width;
		this.adHeight = height;
	}

	/**
	 * Each call starts a new task. Area and type are concatenated as they are, so an unset value
	 * appears in the address as "null".
	 */
	public void refreshAd() {
		final Uri uri = Uri.parse("http://ads.example/ad_mob/ad.html?site=YOUR_SITE_ID&area=" + area
				+ "&display=" + type + "&size=" + adWidth + "&height=" + adHeight + "&ver=3");
		final AsyncTask<Uri, Object, Ad> task = new AsyncTask<Uri, Object, Ad>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background load starts.
				setImage(-1);
			}

			@Override
			protected Ad doInBackground(Uri... params) {
				final Uri u = params[0];
				Ad ad;
				try {
					ad = AdUtils.getAdForUri(u);
				} catch (Exception e) {
					Log.d("Biznes.pl", "No ad at " + u);
					ad = null;
				}
				return ad;
			}

			@Override
			protected void onPostExecute(final Ad ad) {
				setAd(ad);
			}
		};
		task.execute(uri);
	}

	@Override
	public void onClick(View v) {
		if (this.ad != null) {
			// Only URL and video ads react to a tap; once the link is opened, the ad is cleared
			// and the view hidden.
			switch (ad.type) {
			case AD_TYPE_URL:
			case AD_TYPE_VIDEO:
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, ad.link));
				setAd(null);
				break;
			}
		}
	}

	private void setAd(final Ad ad) {
		this.ad = ad;
		// An earlier ad's close timer would hide this one.
		removeCallbacks(closeTask);
		setImage(ad == null ? null : ad.imgUri);
		// The view is visible only when there is an ad that has an image.
		setVisibility(ad != null && ad.imgUri != null ? View.VISIBLE : View.GONE);

		if (ad != null && ad.delay > 0) {
			// The long factor keeps large delays from overflowing int. Delay 3 gives 30000 ms.
			final long closeAfter = ad.delay * 10000L;
			// The runnable is kept in closeTask so the next setAd can cancel it.
			postDelayed(closeTask = new Runnable() {

				@Override
				public void run() {
					setAd(null);
				}
			}, closeAfter);
		}
	}
}
