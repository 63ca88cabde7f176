/*
 * Integer codes for four corners, with zero meaning no position, passed and compared as plain
 * ints.
 */
package pl.privozo.lib.videoplayer.interfaces;

public interface SourcePosition {
	public static final int POSITION_NONE = 0;
	public static final int TOP_LEFT = 1;
	public static final int TOP_RIGHT = 2;
	public static final int BOTTOM_LEFT = 3;
	public static final int BOTTOM_RIGHT = 4;
}
