/*
 * Ad types with the integer codes 1 to 5, which AdFormat.reportPingBack writes for its adType
 * argument.
 */
package app.analytics;

public enum AdType {

    Open(1),
    Interstitial(2),
    Native(3),
    Banner(4),
    Rewarded(5);

    public final int code;

    AdType(int code) {
        this.code = code;
    }

}
