/*
 * Tests MahjongTowerPuzzleFirebaseMessagingService under Robolectric. Each test sets up the
 * service and installs an AnalyticsTracker whose logBundle records every bundle entry as
 * event:key=value in firebaseEvents. It then feeds the service RemoteMessages built from key/value
 * pairs and checks the notifications held by the shadow NotificationManager, the texts inflated
 * from their RemoteViews, stored prefs and recorded events. tearDown clears the AdGlobals config
 * so the recording tracker does not reach later tests. Prefs are read after drainPrefWrites, and
 * work on PushExecutor is awaited by waiting on an empty task submitted to it.
 */
package com.talrarel.mahjong.puzzle.tower;

import static com.talrarel.mahjong.puzzle.tower.PrefTestSupport.drainPrefWrites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ads.AdGlobals;
import app.analytics.AnalyticsTracker;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final List<String> firebaseEvents = new ArrayList<>();
    private MahjongTowerPuzzleFirebaseMessagingService service;

    @Before
    public void setUp() {
        service = Robolectric.setupService(MahjongTowerPuzzleFirebaseMessagingService.class);
        AdGlobals.INSTANCE.setConfig(new AnalyticsTracker() {
            public void onConversionData(Map<String, Object> data) { }
            public void logBundle(Bundle bundle, String eventName) {
                for (String key : bundle.keySet()) firebaseEvents.add(eventName + ":" + key + "=" + bundle.get(key));
            }
            public void logMap(String eventName, Map<String, Object> params) { }
            public void onShowResult(boolean shown, boolean rewarded, int networkId) { }
        });
    }

    @After
    public void tearDown() {
        AdGlobals.INSTANCE.setConfig(null);
    }

    static RemoteMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        // Arguments are pairs of key then value: message("a", "1") gives {a=1}, and an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    static String text(RemoteViews views, int id) {
        // Inflates the views under a throwaway parent to read the text of a TextView id.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        return ((TextView) views.apply(RuntimeEnvironment.getApplication(), parent).findViewById(id)).getText().toString();
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be posted, which also catches one left by an earlier
        // message.
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void newTokenIsStoredForTheGame() throws Exception {
        service.onNewToken("token-1");
        drainPrefWrites();
        assertEquals("token-1", MahjongTowerPuzzlePref.getString("MessageToken"));
    }

    @Test
    public void dataPushPostsTheCustomViewsWithTheTimeInSecondsAsId() throws Exception {
        // Ids are posting times in whole seconds, so the id must lie between the two readings; for
        // example, readings of 100 and 101 allow either value.
        long before = System.currentTimeMillis() / 1000;
        service.onMessageReceived(message("push_id", "p1", "title", "T", "content", "c", "content_txt", "body"));
        long after = System.currentTimeMillis() / 1000;
        Notification n = onlyNotification();
        int id = shadowOf(nm).getActiveNotifications()[0].getId();
        assertTrue(id >= before && id <= after);
        assertEquals("default_channel_id", n.getChannelId());
        assertEquals(R.layout.notice_info_small, n.contentView.getLayoutId());
        assertEquals(R.layout.notice_info_normal_31, n.bigContentView.getLayoutId());
        // The small view's title_title shows content_txt, not title or content.
        assertEquals("body", text(n.contentView, R.id.title_title));
        // Tapping carries push_id as the extra messageid, and the receive event logs it as msgid.
        assertEquals("p1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("messageid"));
        assertTrue(firebaseEvents.contains("receive_push_notification:msgid=p1"));
    }

    @Test
    public void amountPicksTheExchangeLayoutAndNotificationWinsOverData() throws Exception {
        service.onMessageReceived(message("title", "T", "amount", "$5", "content", "c"));
        Notification n = onlyNotification();
        // With amount, a data push uses the exchange layout, with amount in
        // notification_exchange_val and content in notification_title.
        assertEquals(R.layout.mt_notice_info_exchange, n.contentView.getLayoutId());
        assertEquals("$5", text(n.contentView, R.id.notification_exchange_val));
        assertEquals("c", text(n.contentView, R.id.notification_title));

        nm.cancelAll();
        // gcm.n.e=1 makes this a notification payload, whose body goes to the small layout even
        // with amount present.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "NT", "gcm.n.body", "NB", "amount", "$5"));
        n = onlyNotification();
        assertEquals(R.layout.notice_info_small, n.contentView.getLayoutId());
        assertEquals("NB", text(n.contentView, R.id.title_title));

        nm.cancelAll();
        service.onMessageReceived(message());
        assertEquals("", text(onlyNotification().contentView, R.id.title_title));
    }

    @Test
    public void hoursSinceThePreviousPushAreReported() throws Exception {
        // The stored receive time is 3 h 1 min back, or 10,860,000 ms, which reports as 3 whole
        // hours.
        MahjongTowerPuzzlePref.putLong("recive_notify_timestamp", System.currentTimeMillis() - 3 * 3600_000L - 60_000L);
        drainPrefWrites();
        service.onMessageReceived(message("title", "a"));
        // Drained so the second push reads the receive time the first one stored.
        drainPrefWrites();
        service.onMessageReceived(message("title", "b"));
        assertTrue(firebaseEvents.toString(), firebaseEvents.contains("receive_push_to_server:hours=3"));
        // The first push stored its receive time, so the second one counts from it.
        assertEquals("receive_push_to_server:hours=0", firebaseEvents.get(firebaseEvents.size() - 2));
    }

    @Test
    public void notificationsNotAllowedAreRecorded() throws Exception {
        shadowOf(nm).setNotificationsEnabled(false);
        service.onMessageReceived(message("title", "T"));
        drainPrefWrites();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // notice_enabled is written as 0 when notifications are off; the -1 default shows it was
        // written.
        assertEquals(0, MahjongTowerPuzzlePref.getInt("notice_enabled", -1));
    }

    @Test
    public void lockedScreenPostsFromThePushExecutor() throws Exception {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard count as locked, and the post then happens on
        // PushExecutor.
        shadowOf(km).setinRestrictedInputMode(true);
        service.onMessageReceived(message("push_id", "p2", "amount", "$9", "content", "c"));
        PushExecutor.executor.submit(() -> { }).get();
        Notification n = onlyNotification();
        assertEquals(R.layout.mt_notice_info_exchange, n.contentView.getLayoutId());
        assertEquals("$9", text(n.contentView, R.id.notification_exchange_val));
    }
}
