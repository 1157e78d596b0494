/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.standin;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;

/**
 * The common part of the TopOn ad stand-ins: a non-empty placement loads on the main looper once
 * the SDK is initialised; show makes the ad the one on screen.
 */
public abstract class TopOnAd implements TopOnStandIn.ShownAd {
    protected final String placementId;
    protected ATAdInfo loaded;
    protected ATAdInfo shown;

    protected TopOnAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded != null, loaded);
    }

    /** Loads on the main looper: onLoaded after a fill, onFailed otherwise. */
    protected void startLoad() {
        TopOnStandIn.post(() -> {
            if (TopOnStandIn.fills(placementId)) {
                loaded = TopOnStandIn.newInfo(placementId);
                onLoaded();
            } else {
                onFailed();
            }
        });
    }

    /** Takes the loaded ad on screen; false when none is loaded. */
    protected boolean startShow() {
        if (loaded == null) return false;
        shown = loaded;
        loaded = null;
        TopOnStandIn.current = this;
        return true;
    }

    protected abstract void onLoaded();

    protected abstract void onFailed();

    @Override
    public void reward() {
    }
}
