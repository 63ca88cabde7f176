/*
 * Checked exception thrown by FilesystemFactory.init when external storage is not writable.
 */
package pl.privozo.lib.videoplayer.util;

public class SDCardException extends Exception {

	private static final long serialVersionUID = 1L;
	public SDCardException() { super("SD Card not found."); }
}
