/*
 * At startup, initialises Data, then KropkaUtils, then EPubUtils, in that order, with the
 * application context.
 */
package pl.evsavia;

import android.app.Application;

import pl.evsavia.data.Data;
import pl.evsavia.data.epub.EPubUtils;
import pl.evsavia.kropka.KropkaUtils;

/**
 * Main application class. 
 */
public class BiznesApplication extends Application {

	@Override
	public void onCreate() {
		Data.init(this);
		KropkaUtils.init(this);
		EPubUtils.init(this);
	}
}
