/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

/** b(code, host) hands a posted code to the host. */
public class u_2 {
    public static void b(int code, q1_2 host) {
        host.lastCode = code;
    }
}
