/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

/** Host of a posted code. */
public class q1_2 {
    public int lastCode = -1;
}
