// Stand-in for the outside image-loading library's ManagedImageView (pl.polidea image manager),
// written from its callers here: an ImageView that fetches its image over HTTP off the UI thread.
package pl.polidea.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class ManagedImageView extends ImageView {

	private static final String TAG = "ManagedImageView";

	/** Bitmaps of views that keep a strong cache stay until the process ends. */
	private static final Map<Uri, Bitmap> strongCache = new HashMap<Uri, Bitmap>();
	/** The others may be dropped by the garbage collector and are then fetched again. */
	private static final Map<Uri, SoftReference<Bitmap>> softCache = new HashMap<Uri, SoftReference<Bitmap>>();

	private Uri uri;
	private boolean keepStrongCache;
	private boolean previewEnabled = true;

	public ManagedImageView(final Context context) {
		super(context);
	}

	public ManagedImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeepStrongCache(final boolean keepStrongCache) {
		this.keepStrongCache = keepStrongCache;
	}

	/** With the preview enabled, a grey box stands in for the image while it loads. */
	public void setPreviewEnabled(final boolean previewEnabled) {
		this.previewEnabled = previewEnabled;
	}

	/** Shows the image at the given address once it is fetched; null clears the view. */
	public void setImage(final Uri imageUri) {
		this.uri = imageUri;
		if (imageUri == null) {
			setImageDrawable(null);
			return;
		}
		final Bitmap cached = getCached(imageUri);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		setImageDrawable(previewEnabled ? new ColorDrawable(Color.LTGRAY) : null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = download(imageUri);
				if (bitmap == null) {
					return;
				}
				synchronized (softCache) {
					if (keepStrongCache) {
						strongCache.put(imageUri, bitmap);
					} else {
						softCache.put(imageUri, new SoftReference<Bitmap>(bitmap));
					}
				}
				post(new Runnable() {

					@Override
					public void run() {
						// Shown only if the view was not given another image meanwhile.
						if (imageUri.equals(uri)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}, TAG).start();
	}

	/** Shows a drawable resource; -1 clears the view. */
	public void setImage(final int resId) {
		this.uri = null;
		if (resId == -1) {
			setImageDrawable(null);
		} else {
			setImageResource(resId);
		}
	}

	/** Drops the shown image; a fetch still under way is not shown. */
	public void unload() {
		this.uri = null;
		setImageDrawable(null);
	}

	private static Bitmap getCached(final Uri imageUri) {
		synchronized (softCache) {
			final Bitmap strong = strongCache.get(imageUri);
			if (strong != null) {
				return strong;
			}
			final SoftReference<Bitmap> soft = softCache.get(imageUri);
			return soft == null ? null : soft.get();
		}
	}

	private static Bitmap download(final Uri imageUri) {
		try {
			final URLConnection connection = new URL(imageUri.toString()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			final InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (final Exception e) {
			Log.d(TAG, "Image not loaded: " + imageUri, e);
			return null;
		}
	}
}
