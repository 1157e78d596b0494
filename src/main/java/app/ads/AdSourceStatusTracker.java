/*
 * Implements the AnyThink ad-source status listener with a type code fixed at construction. Each
 * of the six callbacks only reads that code into a local.
 */
package app.ads;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.AdError;

public final class AdSourceStatusTracker implements ATAdSourceStatusListener {

    /**
     * Set once in the constructor and never changed.
     */
    public final int type;

    public AdSourceStatusTracker(int i) {
        this.type = i;
    }

    @Override
    public final void onAdSourceAttempt(ATAdInfo aTAdInfo) {
        int i = this.type;
    }

    @Override
    public final void onAdSourceBiddingAttempt(ATAdInfo aTAdInfo) {
        int i = this.type;
    }

    @Override
    public final void onAdSourceBiddingFail(ATAdInfo aTAdInfo, AdError adError) {
        int i = this.type;
    }

    @Override
    public final void onAdSourceBiddingFilled(ATAdInfo aTAdInfo) {
        int i = this.type;
    }

    @Override
    public final void onAdSourceLoadFail(ATAdInfo aTAdInfo, AdError adError) {
        int i = this.type;
    }

    @Override
    public final void onAdSourceLoadFilled(ATAdInfo aTAdInfo) {
        int i = this.type;
    }
}
