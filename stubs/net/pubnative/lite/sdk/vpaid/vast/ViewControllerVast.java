/* Stand-in for the HyBid (PubNative) SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package net.pubnative.lite.sdk.vpaid.vast;

/** e(controller, first, second) is a posted step with two values. */
public class ViewControllerVast {
    public int lastFirst = -1;
    public int lastSecond = -1;

    public static void e(ViewControllerVast controller, int first, int second) {
        controller.lastFirst = first;
        controller.lastSecond = second;
    }
}
