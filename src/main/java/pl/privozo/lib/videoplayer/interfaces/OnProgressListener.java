/*
 * Single-method callback that receives a progress width, a current second and a duration.
 */
package pl.privozo.lib.videoplayer.interfaces;

public interface OnProgressListener {
	abstract void OnProgressUpdate(final int progressWidth, final int second,final int duration);
}
