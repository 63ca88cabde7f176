/*
 * Adds a left and right volume setter to the platform media controller interface.
 */
package pl.privozo.lib.videoplayer;

public interface MediaPlayerControl extends android.widget.MediaController.MediaPlayerControl {

	public void setVolume(float left, float right);
}
