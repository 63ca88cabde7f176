// Stand-in for the device's push service (C2DM), which the phone provides and no registry serves.
// Tests and the start command hand it the service intents the app starts: it answers the
// registration request C2DM.registerApplication sends with the REGISTRATION broadcast
// RegistrationReceiver reads, and delivers the messages the replacement server sent to its
// registration id as RECEIVE broadcasts, read by PushMessageReceiver.
package server;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import org.json.JSONObject;

public class C2dmDevice {
	private final Context context;
	private final StubServer server;
	private String registrationId;

	public C2dmDevice(Context context, StubServer server) {
		this.context = context;
		this.server = server;
	}

	/** Answers a service intent the app started if it is a registration request; says whether it was. */
	public boolean handle(Intent started) {
		if (started == null || !"com.google.android.c2dm.intent.REGISTER".equals(started.getAction())) {
			return false;
		}
		// Real C2DM reads the request's sender and app extras and can answer REGISTRATION with an
		// error extra instead of an id. This stub reads neither extra and always sends an id.
		if (registrationId == null) {
			registrationId = "c2dm-" + UUID.randomUUID();
		}
		context.sendBroadcast(toApp("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", registrationId));
		return true;
	}

	/** Delivers the push messages sent to this device; returns how many. */
	public int deliver() throws Exception {
		int count = 0;
		for (JSONObject push : server.alerts.takePushes(registrationId)) {
			Intent message = toApp("com.google.android.c2dm.intent.RECEIVE").putExtra("message", push.getString("message"));
			if (push.has("params")) {
				message.putExtra("params", push.getJSONObject("params").toString());
			}
			context.sendBroadcast(message);
			count++;
		}
		return count;
	}

	private Intent toApp(String action) {
		return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
	}
}
