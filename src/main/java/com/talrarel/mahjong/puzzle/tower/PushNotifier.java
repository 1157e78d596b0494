/*
 * Builds and posts a high-priority push notification that opens the game's activity, with custom
 * views chosen by push kind and API level. A title ending in "_exchange" loses that suffix, and
 * the exchange layout is used for all three views. Other pushes get a small layout plus a big
 * layout that differs from API 30 on. The channel is checked and created if needed before each
 * post, and each post is then logged as a coded event carrying the push id.
 */
package com.talrarel.mahjong.puzzle.tower;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.ads2.AbstractAdsEncoder;
import logging.EventLogger;

/**
 * Posts a push notification when the screen is off or locked, on PushExecutor's thread. An exchange
 * push arrives with its title suffixed "_exchange" and gets the exchange layout.
 */
public class PushNotifier {
    public static final String CHANNEL_ID = "default_channel_id";

    public void showNotification(Context context, String pushId, String title, String msg) {
        // A null title is treated as a plain push, not an exchange one.
        boolean exchange = title != null && title.endsWith("_exchange");
        if (exchange) {
            // For example, "Sale_exchange" becomes "Sale".
            title = title.substring(0, title.length() - "_exchange".length());
        }
        Intent intent = new Intent(context, MahjongTowerPuzzleSingleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("messageid", pushId);
        // Epoch seconds serve as both the notification id and the PendingIntent request code. Two
        // pushes in the same second therefore share an id, and the later notify replaces the
        // earlier one.
        int notifyId = (int) (System.currentTimeMillis() / 1000);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_IMMUTABLE);

        RemoteViews small = exchange ? AbstractAdsEncoder.createExchangeNotificationViews(context, msg, title)
                : AbstractAdsEncoder.createSmallNotificationViews(context, msg);
        // An exchange push reuses its small view as the expanded view.
        RemoteViews big = exchange ? small : Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? AbstractAdsEncoder.createNormalNotificationViewsV31(context, msg)
                : AbstractAdsEncoder.createNormalNotificationViews(context, msg);

        // The group key comes from the current millisecond, so separate pushes get distinct groups
        // rather than one shared group.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_stat_notification)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.c5))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setGroup("push_" + System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(pendingIntent)
                .setCustomContentView(small)
                .setCustomHeadsUpContentView(small)
                .setCustomBigContentView(big);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification posted to a missing channel is not shown, so the channel is
        // ensured first.
        createChannel(context, notificationManager);
        notificationManager.notify(notifyId, builder.build());
        EventLogger.logEvent("yh9f", pushId, false);
    }

    /** Creates the push channel once (API 26 and later). */
    static void createChannel(Context context, NotificationManager notificationManager) {
        // The null check makes creation a one-time step; an existing channel keeps its current
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
