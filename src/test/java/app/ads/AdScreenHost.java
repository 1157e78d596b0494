package app.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * The Android host's part under Robolectric for the activities an ad SDK starts (MAX's
 * AppLovinFullscreenActivity): launches each over the activity on top, which pauses beneath it,
 * takes it down once it finishes, and takes every started activity to the background and back.
 */
public final class AdScreenHost {
    private final ActivityController<? extends Activity> main;
    /** The launched ad activities, the top one first. */
    private final Deque<ActivityController<? extends Activity>> ads = new ArrayDeque<>();
    private boolean background;

    public AdScreenHost(ActivityController<? extends Activity> main) {
        this.main = main;
    }

    private ActivityController<? extends Activity> top() {
        return ads.isEmpty() ? main : ads.peek();
    }

    /** Launches the activity the app started, if any, and returns it. */
    public Activity launchStarted() {
        Intent started = background ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) return null;
        top().pause();
        ads.push(Robolectric.buildActivity(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
        return ads.peek().get();
    }

    /** Takes a finished ad activity down, the one beneath resuming in the foreground; returns it. */
    public Activity takeDownFinished() {
        for (ActivityController<? extends Activity> ad : ads) {
            if (!ad.get().isFinishing()) continue;
            boolean onTop = ad == ads.peek();
            ads.remove(ad);
            if (!background) {
                if (onTop) {
                    ad.pause();
                    top().resume();
                }
                ad.stop();
            }
            ad.destroy();
            return ad.get();
        }
        return null;
    }

    public boolean inBackground() {
        return background;
    }

    /** The user leaves the app: the activity on top pauses, then every started activity stops. */
    public void background() {
        top().pause();
        for (ActivityController<? extends Activity> ad : ads) ad.stop();
        main.stop();
        background = true;
    }

    /** The user comes back: every stopped activity restarts and the one on top resumes. */
    public void foreground() {
        background = false;
        main.restart();
        for (Iterator<ActivityController<? extends Activity>> it = ads.descendingIterator(); it.hasNext(); ) it.next().restart();
        top().resume();
    }
}
