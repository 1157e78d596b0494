/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

import android.app.Activity;

/** a(owner, source, time, flag, listener) hands a view or an activity event to the listener. */
public class Z_2 {
    public static void a(Z_2 owner, Ba view, long time, boolean flag, ra listener) {
        record(view, time, flag, listener);
    }

    public static void a(Z_2 owner, Activity activity, long time, boolean flag, ra listener) {
        record(activity, time, flag, listener);
    }

    private static void record(Object source, long time, boolean flag, ra listener) {
        listener.lastSource = source;
        listener.lastTime = time;
        listener.lastFlag = flag;
    }
}
