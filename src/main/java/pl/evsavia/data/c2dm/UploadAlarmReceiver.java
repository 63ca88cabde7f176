package pl.evsavia.data.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarm from PushTokenUploader, registered to upload the token, and starts the UploadService.
 */
public class UploadAlarmReceiver extends BroadcastReceiver
{
    private static final String TAG = "C2DM";

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        startTokenUpload();
    }

    /**
     * The upload is handed to a service because a receiver has to return quickly from onReceive.
     */
    private void startTokenUpload()
    {
        // Read when the alarm fires, so the most recently stored ID is sent. If it is null, the
        // service logs a warning and stops.
        String pushToken = getPushToken();
        Intent uploadServiceIntent = createUploadServiceIntent(pushToken);
        Log.i(TAG, "Starting service to upload push token");
        context.startService(uploadServiceIntent);
    }

    private String getPushToken()
    {
        C2DM c2dm = new C2DM(context);
        return c2dm.getRegistrationId();
    }

    private Intent createUploadServiceIntent(String pushToken)
    {
        Intent intent = new Intent(context, TokenUploadService.class);
        intent.putExtra(TokenUploadService.EXTRA_TOKEN, pushToken);
        return intent;
    }
}
