/*
 * Plays a video through VideoPlayerContainer, configured entirely from the starting intent's
 * extras: identifiers, advert site and area, the preAd and midAd values and an optional kvodc
 * value. Lifecycle callbacks pause and resume the player, volume keys are routed to it, and the
 * activity finishes itself when playback ends.
 */
package pl.evsavia.ui.phone;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import pl.evsavia.R;
import pl.privozo.lib.videoplayer.VideoPlayerContainer;

/**
 * Activity hosting the video player
 */
public class VideoPlayerActivity extends Activity {

	private VideoPlayerContainer mVideo;
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
		  Bundle bundle = getIntent().getExtras();
		    
		  String ckmId       = bundle.getString("ckmId");
		  String site        = bundle.getString("site");
		  String area        = bundle.getString("area");
		  String serviceId   = bundle.getString("serviceId");
		  String appId       = bundle.getString("appId");
		  int    preAd       = bundle.getInt("preAd");
		  int    midAd       = bundle.getInt("midAd");
		  // Bundle.getInt yields 0 for a missing key, so a caller wanting no kvodc must pass a
		  // negative number, which is turned into null for setAdvertConfiguration.
		  Integer kvodc      = bundle.getInt("kvodc");
		  
		  if (kvodc.intValue() < 0) { // 0 could be a valid value
			  kvodc = null;
		  }
		  
		  setContentView(R.layout.activity_video_player);
		  
		  // The container must be looked up after setContentView, since before that the layout
		  // holding it does not exist.
		  mVideo = (VideoPlayerContainer) findViewById(R.id.videoView);
		  
		  // The builder chain applies icon, identifiers, advert settings and the "video" prefix
		  // and ends with init(false), after every setting is applied.
		  mVideo.setAppIcon(this.getResources().getDrawable(R.drawable.icon)).setConfiguration(appId, ckmId, serviceId).
		    setAdvertConfiguration(site, area, preAd, midAd, kvodc).
		    setPrefixConfiguration("video").enableQuality().setOnEndListener(new VideoPlayerContainer.onVideoEndListener() {
				
				@Override
				public void onVideoEnd() {
					finish(); // close the player when the video ends
				}
			}).init(false);
		  
	  }

	  @Override
	  protected void onPause() {
		super.onPause();
		mVideo._pause();
	  }

	  @Override
	  protected void onResume() {
		super.onResume();
		mVideo._resume();
	  }
	  
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Volume keys return whatever the player reports; the power key pauses playback and
		  // counts as handled; other keys fall back to the default handling.
		  boolean handled = true; 

		  switch (keyCode) {
		    case KeyEvent.KEYCODE_VOLUME_UP:
		    		handled = mVideo.audioUp();
		    		break;
		    case KeyEvent.KEYCODE_VOLUME_DOWN:
		    		handled = mVideo.audioDown();
		    		break;
		    case KeyEvent.KEYCODE_POWER:
		    		 mVideo._pause();
		    		break;
		    default:
		       handled = super.onKeyDown(keyCode, event);	    
		  }

		  return handled;
		}
	  
}
