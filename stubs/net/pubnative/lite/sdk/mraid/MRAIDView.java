/* Stand-in for the HyBid (PubNative) SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package net.pubnative.lite.sdk.mraid;

/** MRAID view: j(view, success, method) reports a native call, g(view, code) a posted code. */
public class MRAIDView {
    public String lastMethod;
    public boolean lastSuccess;
    public int lastCode = -1;

    public static void j(MRAIDView view, boolean success, String method) {
        view.lastSuccess = success;
        view.lastMethod = method;
    }

    public static void g(MRAIDView view, int code) {
        view.lastCode = code;
    }
}
