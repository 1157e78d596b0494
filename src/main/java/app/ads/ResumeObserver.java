/*
 * Lifecycle observer that reports the ad as closed through handleClose(adInfo, false) on each
 * resume, unless the controller's closeReported flag is already set.
 */
package app.ads;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.ads.model.AdInfo;

public final class ResumeObserver implements LifecycleObserver {

    public final AdDisplayController controller;

    public final AdInfo adInfo;

    public ResumeObserver(AdInfo adInfo, AdDisplayController controller) {
        this.controller = controller;
        this.adInfo = adInfo;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        if (this.controller.closeReported.get()) {
            return;
        }
        this.controller.handleClose(this.adInfo, false);
    }
}
