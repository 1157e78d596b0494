/*
 * Starts the app as one Robolectric test, then runs a script of steps from the start.args system
 * property and prints what each produces. Steps are split on whitespace, and each is name or
 * name=value. The ad steps go to AdStartSteps and AdViewSteps with the activity's controller, the
 * analytics steps go to AnalyticsStartSteps, and token, push and pref are handled here against the
 * push service and MahjongTowerPuzzlePref. AnalyticsStartSteps.prepare runs before the activity is
 * built so its first reports reach the local server, and AdStartSteps.host is set right after,
 * ahead of any step that uses it.
 */
package com.talrarel.mahjong.puzzle.tower;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: runs the Application and the main activity under Robolectric, then plays the
 * game's and the push service's part, step by step, as -Dstart.args says (see README).
 * Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        AnalyticsStartSteps.prepare();
        ActivityController<MahjongTowerPuzzleSingleActivity> controller =
                Robolectric.buildActivity(MahjongTowerPuzzleSingleActivity.class).setup();
        MahjongTowerPuzzleSingleActivity activity = controller.get();
        AdStartSteps.host = new app.ads.AdScreenHost(controller);
        System.out.println("Activity resumed: " + activity.getClass().getName()
                + " " + activity.getLifecycle().getCurrentState());
        // No property, or only spaces, means no steps; token=abc push=title:Hi events gives three.
        String args = System.getProperty("start.args", "");
        for (String step : args.trim().isEmpty() ? new String[0] : args.trim().split("\\s+")) {
            // The split is at the first = only, so pref=a:b=c keeps b=c in the value, and a step
            // without = gets the empty value.
            String[] parts = step.split("=", 2);
            String value = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "token":
                    // Each token or push step sets up a fresh service instance.
                    Robolectric.setupService(MahjongTowerPuzzleFirebaseMessagingService.class).onNewToken(value);
                    PrefTestSupport.drainPrefWrites();
                    System.out.println("token stored: " + MahjongTowerPuzzlePref.getString("MessageToken"));
                    break;
                case "push": {
                    // KEY:VALUE,... data keys; notification.title / notification.body make a notification payload.
                    android.os.Bundle data = new android.os.Bundle();
                    // push=title:Hi,notification.body:Hey gives the data key title=Hi plus
                    // gcm.n.body=Hey with gcm.n.e=1; a pair without a colon stores the empty
                    // string.
                    for (String pair : value.isEmpty() ? new String[0] : value.split(",")) {
                        String[] kv = pair.split(":", 2);
                        String key = kv[0].replace("notification.", "gcm.n.");
                        if (!key.equals(kv[0])) data.putString("gcm.n.e", "1");
                        data.putString(key, kv.length > 1 ? kv[1] : "");
                    }
                    Robolectric.setupService(MahjongTowerPuzzleFirebaseMessagingService.class)
                            .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
                    // Waits on an empty task behind the push's work so that notifications posted
                    // on PushExecutor are in place before listing.
                    PushExecutor.executor.submit(() -> { }).get();
                    // Nothing is cancelled between push steps, so notifications from earlier
                    // pushes are listed again.
                    android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
                    for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
                        System.out.println("notification id=" + n.getId() + " channel=" + n.getNotification().getChannelId()
                                + " views=" + notificationTexts(app, n.getNotification().contentView)
                                + " big=" + notificationTexts(app, n.getNotification().bigContentView));
                    }
                    break;
                }
                case "pref": {
                    String[] kv = value.split(":", 2);
                    // Values are stored as strings only; pref=flag without a colon stores the
                    // empty string.
                    MahjongTowerPuzzlePref.putString(kv[0], kv.length > 1 ? kv[1] : "");
                    PrefTestSupport.drainPrefWrites();
                    System.out.println("pref " + kv[0] + " = " + MahjongTowerPuzzlePref.getString(kv[0]));
                    break;
                }
                case "show":
                    AdStartSteps.show(controller, value);
                    break;
                case "ad":
                    AdStartSteps.act(controller, value);
                    break;
                case "banner":
                    AdViewSteps.banner(controller, value);
                    break;
                case "native-full":
                    AdViewSteps.nativeFull(controller, value);
                    break;
                case "events":
                case "background":
                case "foreground":
                case "conversion":
                case "appsflyer":
                    // appsflyer has no case in step, so it reaches that method's default branch
                    // and prints AppsFlyer's state.
                    AnalyticsStartSteps.step(parts[0], value);
                    break;
                default:
                    System.out.println("Unknown step: " + step);
            }
        }
    }

    /** The texts of the TextViews of a notification's views. */
    static java.util.List<String> notificationTexts(Application app, android.widget.RemoteViews views) {
        // Walks the inflated tree breadth first and collects TextView texts in that order; a null
        // view, such as a missing big view, gives an empty list.
        java.util.List<String> out = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        if (views != null) todo.add(views.apply(app, new android.widget.FrameLayout(app)));
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return out;
    }
}
