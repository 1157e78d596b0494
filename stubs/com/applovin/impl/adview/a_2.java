/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.impl.adview;

/** SDK-internal ad view step: r(view, state) records the view's new state. */
public class a_2 {
    public int state;

    public static void r(a_2 view, int state) {
        view.state = state;
    }
}
