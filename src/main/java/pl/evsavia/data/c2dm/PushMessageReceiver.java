/*
 * Turns each pushed broadcast carrying a non-empty "message" extra into a single status-bar
 * notification. When a "params" JSON extra is present, its "LastValue" key picks the title "Alert"
 * or "Breaking news" and the message becomes the body text; without params, the message itself
 * becomes the title. The notification uses a custom layout, clears itself when tapped, and opens
 * the tablet or phone main activity depending on screen size. onReceive stores the Context in a
 * field first, because every helper reads it from there.
 */
package pl.evsavia.data.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import org.json.JSONException;
import org.json.JSONObject;

import pl.evsavia.R;
import pl.evsavia.ui.phone.MainPhoneActivity;
import pl.evsavia.ui.tablet.MainTabletActivity;

/**
 * This receives the Broadcasted push message intents and shows them as notifications.
 */
public class PushMessageReceiver extends BroadcastReceiver
{
    /**
     * Same tag string as the other C2DM classes, so their logs can be filtered together.
     */
    private static final String TAG = "C2DM";

    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_PARAMS = "params";
    /**
     * Null until onReceive runs; replaced on every broadcast.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        processPushIntent(intent);
    }

    private void processPushIntent(Intent intent)
    {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        Log.v(TAG, "received c2dm message " + message);
        // A null or empty message shows nothing, even if params are present.
        if (!TextUtils.isEmpty(message))
        {
            if (intent.hasExtra(EXTRA_PARAMS))
            {
                try
                {
                    // Text that is not valid JSON throws a JSONException, which is only logged
                    // below, so no notification appears.
                    JSONObject params = new JSONObject(intent.getStringExtra(EXTRA_PARAMS));
                    Log.v(TAG, "c2dm message extra params" + params);
                    // The null fallback is returned only when the key is absent, which gives
                    // "Breaking news"; any present value, even an empty string, gives "Alert".
                    String lastValue = params.optString("LastValue", null);
                    if (lastValue != null)
                    {
                        showNotification("Alert", message, 0);
                    }
                    else
                    {
                        showNotification("Breaking news", message, 0);
                    }
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "error parsing c2dm push intent", e);
                }
            }
            else
            {
                // The message becomes the ticker title and the layout's text view is set to an
                // empty string.
                showNotification(message, "", 0);
            }
        }
    }

    private void showNotification(String title, String text, int badge)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        RemoteViews contentView;

        contentView = new RemoteViews(context.getPackageName(),
                                                 R.layout.notification);
        // Only the body goes into the layout; the title reaches the notification solely as the
        // ticker text in the constructor below.
        contentView.setTextViewText(R.id.text, text);

        notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
        // Every caller passes 0.
        notification.number = badge;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The system default sound is requested here; a separate player below also plays the
        // notification sound when the ringer is in normal mode.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.contentView = contentView;
        notification.contentIntent = prepareNotificationIntent();
        if (!isMuted())
        {
            playDefaultSystemNotificationSound();
        }

        // The fixed tag and id 0 mean each new push replaces the previous notification instead of
        // adding another.
        notificationManager.notify(TAG, 0, notification);
    }

    private boolean isMuted()
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both silent and vibrate modes count as muted.
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    private PendingIntent prepareNotificationIntent()
    {
        Intent notificationIntent = new Intent(context, isTablet() ? MainTabletActivity.class : MainPhoneActivity.class);
        // If the chosen activity is already on top, it receives the intent instead of a new
        // instance being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags, so an existing matching PendingIntent is reused.
        return PendingIntent.getActivity(context,
                                         0,
                                         notificationIntent,
                                         0);
    }

    private void playDefaultSystemNotificationSound()
    {
        Uri ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        MediaPlayer mp = MediaPlayer.create(context, ringtoneUri);
        // no player when no notification sound is set
        if (mp == null)
        {
            return;
        }
        // Releasing the player once playback ends frees it; without this, each notification would
        // leave a player holding resources.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });
        mp.start();
    }

    /**
     * Determines whether the device's screen
     * size is large enough to be considered a tablet.
     *
     * @return <code>true</code> if the device is a tablet, <code>false</code> otherwise.
     */
    public final boolean isTablet()
    {
        // The size bits increase from small (1) to normal (2), large (3) and xlarge (4), so large
        // and xlarge screens count as tablets; for example, a normal screen gives 2, which is
        // below 3, so it is treated as a phone.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
