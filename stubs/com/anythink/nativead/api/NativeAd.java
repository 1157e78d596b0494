/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.standin.TopOnStandIn;

/** A self-rendered native ad: prepare makes it the ad on screen and reports the impression. */
public class NativeAd implements TopOnStandIn.ShownAd {
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeAdView adView;
    private boolean destroyed;

    NativeAd(ATAdInfo info) {
        this.info = info;
    }

    public boolean isNativeExpress() {
        return false;
    }

    /**
     * Gives fixed texts and null icon, media and image URLs in this stub, unlike the SDK, which
     * gives the loaded ad's own material.
     */
    public IATThirdPartyMaterial getAdMaterial() {
        return destroyed ? null : new IATThirdPartyMaterial() {
            public String getTitle() {
                return "Stand-in ad";
            }

            public String getDescriptionText() {
                return "A native ad of firm " + info.getNetworkFirmId();
            }

            public String getCallToActionText() {
                return "Install";
            }

            public View getAdIconView() {
                return null;
            }

            public String getIconImageUrl() {
                return null;
            }

            public View getAdMediaView(Object... args) {
                return null;
            }

            public String getMainImageUrl() {
                return null;
            }
        };
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    /**
     * Ignores selfRenderView and adds no view here, unlike the SDK, which renders it into the
     * container.
     */
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        adView = view;
    }

    public void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        adView = view;
        TopOnStandIn.current = this;
        TopOnStandIn.post(() -> {
            if (eventListener != null && !destroyed) eventListener.onAdImpressed(adView, info);
        });
    }

    public void destory() {
        destroyed = true;
        eventListener = null;
        dislikeListener = null;
        if (TopOnStandIn.current == this) TopOnStandIn.current = null;
    }

    @Override
    public void click() {
        if (eventListener != null) eventListener.onAdClicked(adView, info);
    }

    @Override
    public void reward() {
    }

    /** The user taps the ad's close (dislike) button. */
    @Override
    public void close() {
        if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(adView, info);
    }
}
