package pl.privozo.lib.videoplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VideoPlayerContainer extends RelativeLayout {

	public interface onVideoEndListener {
		void onVideoEnd();
	}

	public VideoPlayerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPlayerContainer setAppIcon(Drawable icon) { return this; }
	public VideoPlayerContainer setConfiguration(String appId, String ckmId, String serviceId) { return this; }
	public VideoPlayerContainer setAdvertConfiguration(String site, String area, int preAd, int midAd, Integer kvodc) { return this; }
	public VideoPlayerContainer setPrefixConfiguration(String prefix) { return this; }
	public VideoPlayerContainer enableQuality() { return this; }
	public VideoPlayerContainer setOnEndListener(onVideoEndListener l) { return this; }
	public void init(boolean b) {}
	public void _pause() {}
	public void _resume() {}
	public boolean audioUp() { return true; }
	public boolean audioDown() { return true; }
}
