/*
 * Integer event codes numbered 1 through 24, covering start, ad, pause, seek, license, buffering
 * and playing events. Interface fields are implicitly public static final, and each value is
 * distinct, so codes can be compared directly with ==.
 */
package pl.privozo.lib.videoplayer.interfaces;

public interface VideoStats {
	int START = 1;
	int SIMPLE_LICENSE_ACQUIRED = 2;
	int AD_PLAY = 3;
	int AD_STOP = 4;
	int AD_CLICK = 5;
	int KEEP_PLAYING = 6;
	int PAUSED = 7;
	int KEEP_PAUSED = 8;
	int STOP = 9;
	int SEEK_STARTED = 10;
	int BITRATE_CHANGE = 11;
	int LICENSE_ACQUIRED = 12;
	int LICENSE_FAILED = 13;
	int BUFFERING_START = 14;
	int KEEP_BUFFERING = 15;
	int BUFFERING_STOP = 16;
	int DOCUMENT_READY = 17;
	int PLAYER_READY = 18;
	int PLAYING = 19;
	int SEEK_STOPPED = 20;
	int BUFFERIN_END = 21;
	int PLAYING_START = 22;
	int PLAYING_END = 23;
	int PLAYING_AUTOSTART = 24;
}
