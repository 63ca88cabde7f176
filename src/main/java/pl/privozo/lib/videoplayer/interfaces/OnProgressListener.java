package pl.privozo.lib.videoplayer.interfaces;

public interface OnProgressListener {
	abstract void OnProgressUpdate(final int position, final int duration,final int delta);
}
