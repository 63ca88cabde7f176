/*
 * Wraps C2DM registration: registerApplication sends the REGISTER request to the Google services
 * package, and the ID that comes back is stored and read through the persistence that
 * Data.getPersistence returns. getRegistrationId therefore yields whatever token was last stored
 * there, or whatever that persistence gives when nothing was stored.
 */
package pl.evsavia.data.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import pl.evsavia.data.Data;
import pl.evsavia.data.persistence.BiznesPersistence;

/**
 * Registers the application for C2DM push messages; the answer comes to
 * RegistrationReceiver. The registration ID is kept in the persistence.
 */
public class C2DM {
	private final Context context;

	public C2DM(Context context) {
		this.context = context;
	}

	/**
	 * Asks the device's C2DM service for a registration ID.
	 */
	public void registerApplication() {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		context.startService(registrationIntent);
	}

	public String getRegistrationId() {
		return getBiznesPersistence().getC2dmToken();
	}

	public void setRegistrationId(String registrationId) {
		getBiznesPersistence().setC2dmToken(registrationId);
	}

	/**
	 * The persistence is looked up on every call rather than kept in a field, so the getter and
	 * setter always use the instance Data currently returns.
	 */
	public BiznesPersistence getBiznesPersistence() {
		return Data.getPersistence();
	}
}
