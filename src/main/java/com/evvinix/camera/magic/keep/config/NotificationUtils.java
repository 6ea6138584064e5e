/*
 * Builds a Notification whose tap opens the given Intent as an activity. From Android O upward, it
 * registers a quiet high-importance channel named after the package and uses Notification.Builder.
 * Below O, it uses NotificationCompat with an empty vibration pattern. The notification is only
 * returned, never posted here.
 */
package com.evvinix.camera.magic.keep.config;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

public class NotificationUtils extends ContextWrapper {

    public Context context;
    public String channelName;
    public String channelId;
    public NotificationManager notificationManager;
    public NotificationChannel notificationChannel;

    public NotificationUtils(Context base) {
        super(base);
        this.context = base;

        // Channel id and name are both the package name, so every notification built here shares
        // one channel.
        channelId = context.getPackageName();
        channelName = context.getPackageName();
    }

    // 创建通知
    public static Notification createNotification(@NonNull Context context, @NonNull String title, @NonNull String text, @NonNull int smallIcon, @NonNull Intent intent) {

        // A new instance is made on each call, so the channel and manager fields are always null
        // below and createNotificationChannel runs every time; Android keeps an already-registered
        // channel rather than making a second one.
        NotificationUtils bg = new NotificationUtils(context);

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (bg.notificationChannel == null) {
                // The channel has high importance, but lights, vibration and sound are all
                // switched off.
                bg.notificationChannel = new NotificationChannel(bg.channelId, bg.channelName, NotificationManager.IMPORTANCE_HIGH);
                bg.notificationChannel.enableVibration(false);

                bg.notificationChannel.enableLights(false);
                bg.notificationChannel.enableVibration(false);
                bg.notificationChannel.setVibrationPattern(new long[]{0});
                bg.notificationChannel.setSound(null, null);
                if (bg.notificationManager == null){
                    bg.notificationManager = (NotificationManager) bg.getSystemService(NOTIFICATION_SERVICE);
                }

                bg.notificationManager.createNotificationChannel(bg.notificationChannel);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent
            // whose extras take the latest intent's values; FLAG_IMMUTABLE is required from
            // Android 12 on.
            PendingIntent pendingIntent = PendingIntent.getActivity(bg.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // setAutoCancel removes the notification when the user taps it.
            Notification.Builder builder = new Notification.Builder(bg.context, bg.channelId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(smallIcon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notification = builder.build();

        } else {

            PendingIntent pendingIntent = PendingIntent.getActivity(bg.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Below O the channel id passed to NotificationCompat is ignored, and setVibrate with
            // a single 0 gives no vibration.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(bg.context, bg.channelId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(smallIcon)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0})
                    .setContentIntent(pendingIntent);

            notification = builder.build();

        }

        // Both branches assign a built notification, so the initial null is never returned.
        return notification;
    }
}
