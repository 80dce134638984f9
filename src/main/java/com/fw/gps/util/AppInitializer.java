/*
 * init must run once before showNotification, since from O a notification posted on a channel that
 * does not exist is not shown. showNotification then builds the alarm with sound and vibration
 * defaults that only older versions honour, and on O and later produces the vibration and ringtone
 * itself because the silent channel would give neither. Both methods reach the same channel
 * through the default_notification_channel_id string.
 */
package com.fw.gps.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.fw.xc.xkhl.R;

/**
 * Alarm notifications are posted on the channel named by default_notification_channel_id, the
 * one the Alert service runs on. That channel has no sound or vibration of its own.
 */
public class AppInitializer {

    /**
     * Creates the notification channel, so it exists before anything is posted on it. Before O
     * there are no channels.
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(R.string.default_notification_channel_id);
            // The id doubles as the name users see in the system settings. IMPORTANCE_MAX lets
            // alarms appear as heads-up notifications.
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_MAX);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            // A null sound makes the channel silent, so on O and later the ringtone played below
            // is the alarm's only sound.
            channel.setSound(null, null);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
    }

    /**
     * Posts an alarm under id; tapping it opens target. vibrate and sound follow the user's
     * alarm settings.
     */
    public static void showNotification(Context context, String title, String text, Intent target,
            int id, boolean vibrate, boolean sound) {
        // E.g. vibrate true and sound false gives DEFAULT_VIBRATE alone; both false gives 0, a
        // silent notification.
        int defaults = (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0)
                | (sound ? NotificationCompat.DEFAULT_SOUND : 0);
        // id is also the PendingIntent request code, so each alarm id keeps its own intent;
        // FLAG_UPDATE_CURRENT gives an earlier pending intent with the same id the new target's
        // extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, target,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(id, builder.build());

        // From O the channel, not the notification, decides sound and vibration, and the channel
        // has neither, so the alarm gives them itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One 500 ms pulse, whatever pattern the device would use by default.
            if (vibrate) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
            }
            if (sound) {
                // Played once, apart from the notification, and never stopped early here; a null
                // ringtone is skipped without sound.
                Ringtone ringtone = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        }
    }
}
