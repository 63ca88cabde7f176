/*
 * Single-method callback that receives an integer state code whenever the state changes.
 */
package pl.privozo.lib.videoplayer.interfaces;

public interface OnVideoStateChangedListener {
	abstract void OnVideoStateChanged(int state);
}
