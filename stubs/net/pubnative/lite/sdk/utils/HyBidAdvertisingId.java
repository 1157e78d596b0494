/* Stand-in for the HyBid (PubNative) SDK internals (not served here) that the app's task runnables call: a plain stand-in written from those calls. */
package net.pubnative.lite.sdk.utils;

/** a(listener, id, limited) hands the advertising id to its listener. */
public class HyBidAdvertisingId {
    public interface Listener {
        void onHyBidAdvertisingIdFinish(String advertisingId, boolean limitTracking);
    }

    public static void a(Listener listener, String advertisingId, boolean limitTracking) {
        listener.onHyBidAdvertisingIdFinish(advertisingId, limitTracking);
    }
}
