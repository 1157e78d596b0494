/*
 * Runnable that calls invoke on the controller's banner container when it runs. The container is
 * read at run time, not when the task is built, and a null container is skipped.
 */
package app.ads;

import app.ads.model.AdInfo;

public final class BannerRefreshTask implements Runnable {

    public final int kind;

    public final AdDisplayController controller;

    public BannerRefreshTask(AdInfo adInfo, AdDisplayController adController, int kind) {
        this.kind = kind;
        this.controller = adController;
    }

    @Override
    public final void run() {
        // Both kind values take the same path, so kind does not change what runs.
        switch (this.kind) {
            case 0:
                BannerContainer container = this.controller.bannerContainer;
                if (container != null) {
                    container.invoke();
                    return;
                }
                return;
            default:
                BannerContainer container2 = this.controller.bannerContainer;
                if (container2 != null) {
                    container2.invoke();
                    return;
                }
                return;
        }
    }
}
