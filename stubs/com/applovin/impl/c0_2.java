/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.impl;

/** SDK-internal task step: a(task, randomError, next) runs the next step. */
public class c0_2 {
    public static void a(c0_2 task, boolean randomError, Runnable next) {
        if (next != null) next.run();
    }
}
