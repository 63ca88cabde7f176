// Stand-in for the outside crash-reporting library BugSense, written from its callers here. The
// service is not rebuilt: sessions are only logged and nothing is sent.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	private BugSenseHandler() {
	}

	/**
	 * No crash handler is installed and the key is ignored, unlike BugSense, which reports
	 * uncaught exceptions.
	 */
	public static void initAndStartSession(final Context context, final String apiKey) {
		Log.d(TAG, "session started (stand-in, nothing is sent)");
	}

	public static void closeSession(final Context context) {
		Log.d(TAG, "session closed");
	}
}
