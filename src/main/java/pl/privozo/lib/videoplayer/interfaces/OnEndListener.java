/*
 * Single-method callback that listeners implement to be notified of an end.
 */
package pl.privozo.lib.videoplayer.interfaces;

public interface OnEndListener {
	abstract void OnEnd();
}
