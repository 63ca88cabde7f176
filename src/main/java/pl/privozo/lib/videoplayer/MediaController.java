/*
 * Toggles the attached MediaPlayerControl between playing and paused. The toggle does nothing
 * until a player has been set and setEnabled(true) has been called.
 */
package pl.privozo.lib.videoplayer;

/**
 * Play and pause control that VideoPlayerView drives.
 */
public class MediaController {

	private MediaPlayerControl mPlayer;
	private boolean mEnabled;

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void doPauseResume() {
		if (mPlayer == null || !mEnabled) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
	}
}
