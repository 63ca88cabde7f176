package pl.evsavia.data.c2dm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

/**
 * Service that uploads the Push token to the server.
 * Started by the Upload alarm receiver.
 */
public class TokenUploadService extends Service
{
    public static final String EXTRA_TOKEN = "token";

    private static final String TAG = "C2DM";

    private PowerManager.WakeLock wakeLock;
    private PushTokenUploader uploader = null;

    /**
     * Runs on success and on failure alike. A failed upload has already scheduled its own retry
     * alarm, so the service can stop either way.
     */
    private final PushTokenUploader.OnUploadFinishedListener uploadFinishedListener = new PushTokenUploader.OnUploadFinishedListener()
    {
        @Override
        public void onUploadFinished(boolean success)
        {
            Log.i(TAG, "Stopping the token upload service");
            wakeLock.release();
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String pushToken = intent.getStringExtra(EXTRA_TOKEN);
        if (pushToken == null)
        {
            Log.w(TAG, "No push token found in intent passed to token upload service");
            stopSelf();
        }
        else
        {
            uploadToken(pushToken);
        }
        // If the process is killed, the service is not recreated. The next attempt depends on the
        // uploader's alarm.
        return START_NOT_STICKY;
    }

    private void uploadToken(String pushToken)
    {
        // One partial wake lock, counting its acquires, keeps the CPU awake while any upload runs.
        // Each upload acquires it once and its finished listener releases it once.
        if (wakeLock == null)
        {
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                                                                    "TokenUploadServiceWakeLock");
        }
        wakeLock.acquire();
        // The application context is passed because the uploader schedules alarms and writes
        // persistence that outlive this service.
        uploader = new PushTokenUploader(getApplicationContext(),
                                         pushToken);
        uploader.addOnUploadFinishedListener(uploadFinishedListener);
        uploader.upload();
    }
}
