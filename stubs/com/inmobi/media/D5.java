/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

/** a(target, code) hands a posted code to the target. */
public class D5 {
    public int lastCode = -1;

    public static void a(D5 target, int code) {
        target.lastCode = code;
    }
}
