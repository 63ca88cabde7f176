/*
 * Process-wide switch, off by default, that any code can read or set.
 */
package pl.privozo.lib.videoplayer.util;

public class Debugable {
	public static boolean logEnabled = false;
}
