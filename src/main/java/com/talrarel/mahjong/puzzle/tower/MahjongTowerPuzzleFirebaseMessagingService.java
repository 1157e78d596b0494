/*
 * Receives Firebase Cloud Messaging tokens and pushes and turns each push into a notification with
 * custom layouts. onNewToken stores the token. onMessageReceived reads the id, title and body from
 * the notification payload, or else from the data map, and reports the arrival and the hours since
 * the previous push. It then picks a path: with the screen on and unlocked and notifications
 * allowed, it builds and posts the notification at once; with the screen off or locked, it hands
 * the fields to PushNotifier on PushExecutor's executor. Timestamps and the notice_enabled flag go
 * through MahjongTowerPuzzlePref, whose getters read its MMKV instance directly, so that class's
 * init must have run first.
 */
package com.talrarel.mahjong.puzzle.tower;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.analytics.Reporter;
import app.ads2.AbstractAdsEncoder;
import logging.EventLogger;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class MahjongTowerPuzzleFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * There is one instance per service object, and every background task this service queues
     * calls showNotification on it.
     */
    public final PushNotifier notificationFallback = new PushNotifier(); // 支持onMessageReceived结束后异步执行Notification逻辑

    public MahjongTowerPuzzleFirebaseMessagingService() {
    }

    @Override
    public final void onNewToken(String token) {
        MahjongTowerPuzzleAdsUtil.OutputLog("Refreshed token: " + token);
        // Stored under "MessageToken", replacing any earlier token.
        MahjongTowerPuzzleAdsUtil.setSdkPref("MessageToken", token);
    }

    // [START receive_message]
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        MahjongTowerPuzzleAdsUtil.OutputLog("onMessageReceived From: " + remoteMessage.getFrom());

        // Any field the payload does not supply stays an empty string.
        String msgid = "", title = "", msg = "";
        // Set only for data pushes that have an "amount" key. On the immediate path it picks the
        // exchange layouts, and on the background path it adds the "_exchange" title suffix.
        boolean is_push_ExchangeDisplay = false;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            MahjongTowerPuzzleAdsUtil.OutputLog("onMessageReceived data payload: " + remoteMessage.getData());
        }

        // 生成通知
        MahjongTowerPuzzleAdsUtil.OutputLog("sendNotification");

        // When getNotification() is non-null the data map is not read at all, so msgid stays empty and the
        // exchange layout is never chosen.
        if (remoteMessage.getNotification() != null) {
            msg = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
            Log.i("MyFirebaseMsgService", "title:" + title + ",msg=" + msg);
        } else if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().containsKey("push_id")) {
                msgid = remoteMessage.getData().get("push_id");
            }

            // "amount" wins over "title": data holding amount "5" and title "Hi" gives title "5"
            // and sets the exchange flag.
            if (remoteMessage.getData().containsKey("amount")) {
                is_push_ExchangeDisplay = true;
                title = remoteMessage.getData().get("amount");
            } else if (remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
            }

            // "content_txt" is preferred over "content" for the body.
            if (remoteMessage.getData().containsKey("content_txt")) {
                msg = remoteMessage.getData().get("content_txt");
            } else if (remoteMessage.getData().containsKey("content")) {
                msg = remoteMessage.getData().get("content");
            }

            Log.i("MyFirebaseMsgService", "title:" + title + ",msg=" + msg);
        }

        //通知到達量
        Reporter.sendKeyValue("receive_push_notification", msgid);
        // Both arrival reports run before any display check, so a push is counted even when
        // nothing is shown.
        MahjongTowerPuzzleAdsUtil.reportFirebaseEventNew("receive_push_notification", "msgid", msgid);
        MahjongTowerPuzzleAdsUtil.OutputLog("receive_push_notification msgid:" + msgid);

        // The receive time is stored on every push; on the first one diffHours is 0.
        long lastReceiveTime = MahjongTowerPuzzlePref.getLong("recive_notify_timestamp", 0);
        // Stays 0 when no earlier receive time is stored.
        long diffHours = 0;
        if (lastReceiveTime > 0) {
            long diff = System.currentTimeMillis() - lastReceiveTime;
            // Integer division truncates, so a gap of 5,400,000 ms (1.5 h) reports 1, and a clock
            // set backwards gives a negative count.
            diffHours = diff / DateUtils.HOUR_IN_MILLIS;
        }
        // Queued on the store's writer thread rather than written at once.
        MahjongTowerPuzzlePref.putLong("recive_notify_timestamp", System.currentTimeMillis());
        Reporter.sendKeyValue("receive_push_to_server", String.valueOf(diffHours));
        MahjongTowerPuzzleAdsUtil.OutputLog("receive_push_to_server hours:" + String.valueOf(diffHours));
        MahjongTowerPuzzleAdsUtil.reportFirebaseEventNew("receive_push_to_server", "hours", String.valueOf(diffHours));

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Posting at once needs both services, an interactive screen and no lock screen. If any
        // check fails, including a null service, the push takes the background branch.
        if ((powerManager != null) && (keyguardManager != null) && powerManager.isInteractive() && !keyguardManager.inKeyguardRestrictedInputMode()) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                Log.i("MyFirebaseMsgService", "Notification immediately");

                Intent intent = new Intent(this, MahjongTowerPuzzleSingleActivity.class);
                // CLEAR_TOP closes activities above an already running
                // MahjongTowerPuzzleSingleActivity instead of stacking a new one, and the push id
                // travels as "messageid".
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("messageid", msgid);
                // The id is the current time in seconds. Two pushes in the same second share this
                // id, and the later one replaces the earlier.
                int notifyId = (int) (System.currentTimeMillis() / 1000);

                // notifyId also serves as the request code, so pushes in different seconds get
                // distinct PendingIntents. A mutability flag is required from API 31 onward.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_IMMUTABLE);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                RemoteViews smallViews;
                RemoteViews bigViews;
                // For the collapsed view, the exchange layout gets both title and body, while the
                // small layout gets only the body.
                if (is_push_ExchangeDisplay)
                    smallViews = AbstractAdsEncoder.createExchangeNotificationViews(this, msg, title);
                else
                    smallViews = AbstractAdsEncoder.createSmallNotificationViews(this, msg);

                // Xiaomi devices, and any device on API 29 (Q) or lower, reuse the collapsed
                // layout as the expanded one. For example, a non-Xiaomi phone on API 29 takes the
                // first branch below.
                String manufacturer = Build.MANUFACTURER;
                String modelString = Build.MODEL;
                int sdkApi = Build.VERSION.SDK_INT;
                //如果是小米較特殊 用小通知
                if ("Xiaomi".equals(manufacturer) || modelString.toLowerCase().contains("xiaomi") || sdkApi <= Build.VERSION_CODES.Q) {
                    if (is_push_ExchangeDisplay)
                        bigViews = AbstractAdsEncoder.createExchangeNotificationViews(this, msg, title);
                    else
                        bigViews = AbstractAdsEncoder.createSmallNotificationViews(this, msg);

                    Log.w("MyFirebaseMsgService", "use 64 dp height remoteview Build.VERSION.SDK_INT=" + sdkApi);
                } else {   //大通知最佳 其他平台使用
                    // The else branch above is reached only on non-Xiaomi devices above API 29,
                    // that is, API 30 (R) or higher.
                    if (sdkApi >= Build.VERSION_CODES.R) {
                        bigViews = AbstractAdsEncoder.createNormalNotificationViewsV31(this, msg);
                        Log.w("MyFirebaseMsgService", "use 31NorRemoteViews Build.VERSION.SDK_INT =" + sdkApi);
                    } else {
                        bigViews = AbstractAdsEncoder.createNormalNotificationViews(this, msg);
                        Log.w("MyFirebaseMsgService", "use NoticeRemoteViews Build.VERSION.SDK_INT =" + sdkApi);
                    }
                }

                // Logging only, no view is chosen here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    Log.w("MyFirebaseMsgService", "use remoteViews31Head Build.VERSION.SDK_INT=" + sdkApi);
                else
                    Log.w("MyFirebaseMsgService", "remoteViews31Head is null " + sdkApi);

                // change color
                int color = ContextCompat.getColor(this, R.color.c5);
                // build notification
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PushNotifier.CHANNEL_ID);
                notificationBuilder.setSmallIcon(R.drawable.icon_stat_notification);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setColor(color);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationBuilder.setSound(defaultSoundUri);
                // A group key built from the current millisecond gives each push its own group, so
                // the system does not bundle it with earlier ones.
                notificationBuilder.setGroup("push_" + System.currentTimeMillis());
                // Before Android 8 this priority drives heads-up display; from then on the
                // channel's IMPORTANCE_HIGH does.
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // The decorated style draws the system header and actions around the custom views.
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                notificationBuilder.setContentIntent(pendingIntent);

                // setCustomView
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From API 30 the compact view serves as collapsed and heads-up with bigViews
                    // expanded. Below 30, bigViews (the compact layout on those versions) is the
                    // collapsed view and the normal layout is the expanded one.
                    notificationBuilder.setCustomHeadsUpContentView(smallViews);
                    notificationBuilder.setCustomContentView(smallViews);
                    notificationBuilder.setCustomBigContentView(bigViews);
                } else {
                    RemoteViews normalViews = AbstractAdsEncoder.createNormalNotificationViews(this, msg);
                    notificationBuilder.setCustomContentView(bigViews);
                    notificationBuilder.setCustomBigContentView(normalViews);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // From API 26 a notification on a missing channel is not shown, so the channel is
                // created once, before notify.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = notificationManager.getNotificationChannel(PushNotifier.CHANNEL_ID);
                    if (channel == null)
                        notificationManager.createNotificationChannel(new NotificationChannel(PushNotifier.CHANNEL_ID, getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
                }

                notificationManager.notify(notifyId, notificationBuilder.build());

                EventLogger.logEvent("yh9f", msgid, false);

                //推播次數統計
                MahjongTowerPuzzleAdsUtil.reportFirebaseEventNew("Sum_Push_Show_type", "type", "0");
                // notice_enabled is set to 1 at most once per calendar day. If the stored time is
                // 23:00 one day and a push comes at 08:00 the next, the day strings differ and
                // both keys are rewritten; a second push that day changes nothing. The default of
                // 0 passes the check, so the first shown push also sets the flag.
                long recordTime = MahjongTowerPuzzlePref.getLong("notice_enabled_ts", 0);
                if (recordTime >= 0) {
                    try {
                        // The day strings use the device's default time zone.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date notifyEnabledTime = new Date();
                        notifyEnabledTime.setTime(recordTime);

                        Date nowTime = new Date();
                        long nowTimeMillis = nowTime.getTime();
                        String recordDay = simpleDateFormat.format(notifyEnabledTime);
                        String today = simpleDateFormat.format(nowTime);
                        boolean isSameDay = recordDay.equals(today);
                        // A stored time later than now, as after the clock is moved back, is left
                        // as it is.
                        if (nowTimeMillis > recordTime) {
                            if (!isSameDay) {
                                MahjongTowerPuzzlePref.putInt("notice_enabled", 1);
                                MahjongTowerPuzzlePref.putLong("notice_enabled_ts", nowTimeMillis);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                Log.i("MyFirebaseMsgService", "Notification disable:");
                // Only the flag is cleared and notice_enabled_ts keeps its old value, so the next
                // shown push on a later day sets the flag again.
                MahjongTowerPuzzlePref.putInt("notice_enabled", 0);
                //通知顯示失敗
                Reporter.sendKeyValue("display_push_notification_fail", "no permission");
            }
        } else {
            // screen off or locked: the notification is posted from the background executor
            final String pushId = msgid;
            // These copies are needed because msgid, title and msg are reassigned above and so
            // cannot be captured by the lambdas.
            final String pushMsg = msg;
            if (is_push_ExchangeDisplay) {  //EXCHANGES
                // On this path an exchange push is marked only by the "_exchange" suffix on the
                // title passed to showNotification.
                final String exchangeTitle = title + "_exchange";
                // The task may run after onMessageReceived has returned, and it captures this
                // service as the context.
                PushExecutor.executor.execute(() -> notificationFallback.showNotification(this, pushId,
                        exchangeTitle, pushMsg));
            } else {  //Nor
                final String normalTitle = title;
                PushExecutor.executor.execute(() -> notificationFallback.showNotification(this, pushId,
                        normalTitle, pushMsg));
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)
            MahjongTowerPuzzleAdsUtil.OutputLog("onMessageReceived Notification Body: " + remoteMessage.getNotification().getBody());
    }
// [END receive_message]
}
