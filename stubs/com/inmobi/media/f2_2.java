/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

/** c(name, enabled, callback) hands a setting change to its callback. */
public class f2_2 {
    public static void c(String name, boolean enabled, L4_2 callback) {
        callback.lastName = name;
        callback.lastEnabled = enabled;
    }
}
