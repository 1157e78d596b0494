/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

/** A close command of the MRAID display controller. */
public class M6 {
}
