/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.standin.TopOnStandIn;

import java.util.HashMap;
import java.util.Map;

/** makeAdRequest loads on the main looper; getNativeAd hands the loaded ad out once. */
public class ATNative {
    private final String placementId;
    private ATNativeNetworkListener listener;
    private ATAdInfo loaded;
    private final Map<String, Object> localExtra = new HashMap<>();

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * This stub drops the listener, so no ad source callbacks ever fire; the TopOn SDK reports
     * each source's attempts and results to it.
     */
    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra.clear();
        if (extra != null) localExtra.putAll(extra);
    }

    public void makeAdRequest() {
        TopOnStandIn.post(() -> {
            if (TopOnStandIn.fills(placementId)) {
                loaded = TopOnStandIn.newInfo(placementId);
                if (listener != null) listener.onNativeAdLoaded();
            } else if (listener != null) {
                listener.onNativeAdLoadFail(TopOnStandIn.noFill());
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded != null, loaded);
    }

    public NativeAd getNativeAd() {
        ATAdInfo info = loaded;
        loaded = null;
        return info != null ? new NativeAd(info) : null;
    }
}
