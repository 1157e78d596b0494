/* Stand-in for the AppLovin MAX SDK (not served here): a plain stand-in written from the app's calls. */
package com.applovin.impl.sdk;

/** SDK-internal: b(callback, code) hands a result code to the callback. */
public class i_2 {
    public static class a_2 {
        public int lastCode;
    }

    public static void b(a_2 callback, int code) {
        callback.lastCode = code;
    }
}
