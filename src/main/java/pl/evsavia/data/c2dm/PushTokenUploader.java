/*
 * Sends the push token for the logged-in user to the server on a background thread and retries on
 * failure with an alarm. Each retry doubles the delay, starting at 5 seconds and capped at one
 * hour. The current delay is saved in persistence, so ensureScheduledUpload can resume the cycle
 * after the app restarts. A successful upload stores -1, meaning nothing is pending. The alarm
 * targets UploadAlarmReceiver, which starts TokenUploadService, which creates an uploader and
 * calls upload; listeners hear the result on the main thread.
 */
package pl.evsavia.data.c2dm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.evsavia.data.Data;
import pl.evsavia.data.DataException;
import pl.evsavia.data.persistence.BiznesPersistence;

/**
 * Handles the upload of the new C2DM push token to the server.
 * Maintains the upload cycle even if the application is closed and reopened.
 */
public class PushTokenUploader
{
    /**
     * Used when no delay is stored, and after a failure when the stored delay is negative.
     */
    private static final long INITIAL_UPLOAD_INTERVAL = 5000;               // 5 seconds
    /**
     * Doubling from 5000 ms gives 2,560,000 ms after nine failures; the tenth doubling would give
     * 5,120,000 ms, so the delay is capped at 3,600,000 ms from then on.
     */
    private static final long MAXIMUM_UPLOAD_INTERVAL = 60 * 60 * 1000;     // 1 hour

    private static final String TAG = "C2DM";
    public interface OnUploadFinishedListener
    {
        void onUploadFinished(boolean success);
    }

    private final Context context;
    private final String token;
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice,
     * and remove drops one occurrence.
     */
    private final List<OnUploadFinishedListener> uploadFinishedListeners = new ArrayList<PushTokenUploader.OnUploadFinishedListener>();
    /**
     * Stores the pending retry delay, with a negative value meaning none, and the logged-in user
     * id.
     */
    BiznesPersistence persistence;

    public PushTokenUploader(Context context, String token)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }
        if (token == null || token.length() == 0)
        {
            throw new IllegalArgumentException("Push token must not be null or empty");
        }
        this.token = token;
        this.context = context;
        persistence = new C2DM(context).getBiznesPersistence();
    }

    public void addOnUploadFinishedListener(OnUploadFinishedListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("Listener must not be null");
        }
        uploadFinishedListeners.add(listener);
    }

    public void removeOnUploadFinishedListener(OnUploadFinishedListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("Listener must not be null");
        }
        uploadFinishedListeners.remove(listener);
    }

    private void notifyUploadFinishedListeners(boolean success)
    {
        for (OnUploadFinishedListener listener : uploadFinishedListeners)
        {
            listener.onUploadFinished(success);
        }
    }

    /**
     * Ensures that the upload of the push token will be performed even if the app is closed and reopen.
     */
    public void ensureScheduledUpload()
    {
        // -1 is written after a successful upload and on a new registration, so the first
        // scheduling uses the initial delay.
        long nextUploadInterval = persistence.getC2dmTokenNextUpdateInterval();
        if (nextUploadInterval < 0)
        {
            nextUploadInterval = INITIAL_UPLOAD_INTERVAL;
        }
        scheduleUpload(nextUploadInterval);
    }

    private void scheduleUpload(long interval)
    {
        // Uses time since boot, so changing the wall clock does not shift the upload; this alarm
        // type does not wake the device.
        long nextUploadTime = SystemClock.elapsedRealtime() + interval;
        Intent alarmIntent = new Intent(context, UploadAlarmReceiver.class);
        // The intent and request code are the same every time, so setting the alarm replaces any
        // pending one and at most one upload is scheduled.
        PendingIntent alarmAction = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextUploadTime, alarmAction);
        // Saved so the next failure doubles from this value, and a restart resumes with it.
        saveUploadInterval(interval);
        Log.i(TAG, "Scheduled uploading push token in " + (interval / 1000) + " seconds");
    }

    private void saveUploadInterval(long uploadInterval)
    {
        persistence.setC2dmTokenNextUpdateInterval(uploadInterval);
    }

    public void upload()
    {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                boolean result;
                // Read at run time, so the token goes to whichever user is logged in when the
                // upload runs.
                String uid = persistence.getLoggedUserId();
                try
                {
                    Data.setC2dmToken(uid, token);
                    result = true;
                }
                catch (DataException e)
                {
                    Log.v(TAG, "setC2dmToken " + uid, e);
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean success)
            {
                // Runs on the main thread, so the persistence update and listener calls happen
                // there.
                if (success)
                {
                    Log.i(TAG, "Successfully uploaded the push token");
                    removeSavedUploadInterval();
                }
                else
                {
                    Log.i(TAG, "Uploading push token failed");
                    scheduleNextTry();
                }
                // Called after the persistence update, so a listener that stops the service leaves
                // the saved state already updated.
                notifyUploadFinishedListeners(success);
            }
        };
        asyncTask.execute();
    }

    private void scheduleNextTry()
    {
        Log.v(TAG, "Scheduling next upload try...");
        long uploadInterval = persistence.getC2dmTokenNextUpdateInterval();
        uploadInterval = computeIntervalForNextTry(uploadInterval);
        scheduleUpload(uploadInterval);
    }

    private void removeSavedUploadInterval()
    {
        persistence.setC2dmTokenNextUpdateInterval(-1);
    }

    private long computeIntervalForNextTry(long previousInterval)
    {
        long interval;
        if(previousInterval < 0)
        {
            Log.w(TAG, "Push token upload was not actually scheduled previously");
            interval = INITIAL_UPLOAD_INTERVAL;
        }
        else
        {
            // For example, 5000 becomes 10000, and 2,400,000 would become 4,800,000 but is capped
            // to 3,600,000.
            interval = Math.min(previousInterval * 2, MAXIMUM_UPLOAD_INTERVAL);
        }
        return interval;
    }

}
