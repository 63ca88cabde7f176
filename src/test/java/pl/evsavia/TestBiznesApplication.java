/*
 * Sets the ANDROID_ID setting before BiznesApplication.onCreate runs, so the app starts with a
 * device id under Robolectric.
 */
package pl.evsavia;

import android.provider.Settings;

/**
 * The application as Robolectric hosts it (it picks this class by its name): a device has an
 * ANDROID_ID, which Robolectric leaves unset, and the usage statistics send it.
 */
public class TestBiznesApplication extends BiznesApplication {

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
		super.onCreate();
	}
}
