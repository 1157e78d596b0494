/* Stand-in for the InMobi SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package com.inmobi.media;

/** A signalling or session listener. */
public class ra {
    public Object lastSource;
    public long lastTime;
    public boolean lastFlag;
}
