package app.ads;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.ads.model.AdInfo;

public final class ResumeObserver implements LifecycleObserver {

    public final AdDisplayController ad;

    public final AdInfo placement;

    public ResumeObserver(AdInfo adInfo, AdDisplayController controller) {
        this.ad = controller;
        this.placement = adInfo;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        AdDisplayController ad_manager = this.ad;
        // Once the controller has finished, a later resume does nothing; otherwise returning to
        // the app ends this placement's display with false.
        if (ad_manager.closeReported.get()) {
            return;
        }
        ad_manager.handleClose(this.placement, false);
    }
}
