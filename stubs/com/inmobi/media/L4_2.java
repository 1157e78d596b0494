/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

/** Callback of a named setting change. */
public class L4_2 {
    public String lastName;
    public boolean lastEnabled;
}
