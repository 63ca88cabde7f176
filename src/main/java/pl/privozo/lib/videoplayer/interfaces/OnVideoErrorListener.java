/*
 * Single-method callback that receives an integer identifier when an error is reported.
 */
package pl.privozo.lib.videoplayer.interfaces;

public interface OnVideoErrorListener {
	abstract void OnVideoError(int id);
}
