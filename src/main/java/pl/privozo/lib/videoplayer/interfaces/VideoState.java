/*
 * Shared integer codes for playback states, from -1 for error up to 10 for buffering end, plus a
 * log tag string. Interface fields are implicitly public static final, so implementers can use
 * them unqualified.
 */
package pl.privozo.lib.videoplayer.interfaces;

public interface VideoState {
	String TAG = "VideoView";

	int STATE_ERROR              = -1;
	int STATE_IDLE               = 0;
	int STATE_PREPARING          = 1;
	int STATE_PREPARED           = 2;
	int STATE_PLAYING            = 3;
	int STATE_PAUSED             = 4;
	int STATE_PLAYBACK_COMPLETED = 5;
	int STATE_SUSPEND            = 6;
	int STATE_RESUME             = 7;
	int STATE_SUSPEND_UNSUPPORTED = 8;
	int STATE_BUFFERING_START = 9;
	int STATE_BUFFERING_END = 10;
}
