/*
 * Each helper looks the method up on the player's runtime class on every call. It falls back to
 * null for metadata, or false for suspend and resume.
 */
package pl.privozo.lib.videoplayer;

import android.media.MediaPlayer;
import android.media.Metadata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Calls MediaPlayer methods that are not in the public API through reflection;
// when a method is unavailable the default result is returned.
public class MediaPlayerInternals {

	public static Metadata getMetadata(MediaPlayer mp, boolean update_only, boolean apply_filter) {
		Metadata metadata = null;
		try {
			Method getMetadataInternal;
			// getMethod finds only public methods, declared or inherited, whose parameters are
			// exactly two booleans.
			getMetadataInternal = mp.getClass().getMethod("getMetadata", boolean.class, boolean.class);
			// An exception thrown by the invoked method arrives wrapped in
			// InvocationTargetException and is swallowed, which leaves metadata null.
			metadata = (Metadata) getMetadataInternal.invoke(mp, update_only, apply_filter);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return metadata;
	}

	public static boolean suspend(MediaPlayer mp) {
		boolean result = false;
		
		try {
			final Method m = mp.getClass().getMethod("suspend");

			// The returned Boolean is unboxed into the result; a failed lookup or access leaves it
			// false.
			result = (Boolean) m.invoke(mp);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return result;
	}

	public static boolean resume(MediaPlayer mp) {
		boolean result = false;
		
		try {
			final Method m = mp.getClass().getMethod("resume");

			result = (Boolean) m.invoke(mp);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return result;
	}
}
