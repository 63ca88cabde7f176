package pl.evsavia.data.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the response from the C2DM servers to our ACTION_REGISTER intent.
 */
public class RegistrationReceiver extends BroadcastReceiver
{
    private static final String TAG = "C2DM";

    private C2DM c2dm;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v(TAG, "Received C2DM registration message");
        this.context = context;

        // Broadcasts with any other action are ignored.
        if (!intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
        {
            Log.v(TAG, "Wrong intnet action " + intent.getAction());
            return;
        }

        // When the "unregistered" extra is present, this is an unregistration reply and no token
        // is stored or uploaded.
        if (intent.getStringExtra("unregistered") != null)
        {
            handleUnregistration();
        }
        else
        {
            c2dm = new C2DM(context);
            handleRegistration(intent.getStringExtra("registration_id"));
        }
    }

    private void handleRegistration(String registrationId)
    {
        // A reply with an error carries no ID; the ID stored earlier stays.
        if (registrationId == null)
        {
            Log.w(TAG, "C2DM registration failed");
            return;
        }
        try
        {
            Log.v(TAG, "Received C2DM registration ID");
            // Cleared before the new ID is stored, so any backoff from an older token does not
            // carry over and the first try comes after 5 s.
            c2dm.getBiznesPersistence().setC2dmTokenNextUpdateInterval(-1);
            c2dm.setRegistrationId(registrationId);
            uploadRegistrationId(registrationId);
        }
        catch (Exception e)
        {
            Log.e(TAG, "C2DM token registration failed", e);
        }
    }

    private void handleUnregistration()
    {
        // we are already unregistered, nothing to do
    }

    private void uploadRegistrationId(String registrationId)
    {
        // No logged-in user means no upload is scheduled. The ID has already been passed to
        // setRegistrationId above.
        if (registrationId == null || c2dm.getBiznesPersistence().getLoggedUserId() == null)
        {
            Log.v(TAG, "igonre empty token");
        }
        else
        {
            PushTokenUploader pushTokenUploader = new PushTokenUploader(context, registrationId);
            pushTokenUploader.ensureScheduledUpload();
        }
    }
}
