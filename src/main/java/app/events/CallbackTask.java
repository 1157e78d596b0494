package app.events;

import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.inmobi.media.B1_2;
import com.inmobi.media.D5;
import com.inmobi.media.q1_2;
import com.inmobi.media.u_2;
import com.inmobi.media.w5;

import net.pubnative.lite.sdk.mraid.MRAIDView;

/**
 * mode selects the branch, and target is cast to a different type in each, so mode and target must
 * match.
 */
public final class CallbackTask implements Runnable {

    public final int mode;
    
    public final int arg;
    public final Object target;

    public CallbackTask(Object target, int arg, int mode) {
        this.mode = mode;
        
        this.target = target;
        this.arg = arg;
    }

    /**
     * Always mode 7, which passes arg and host to u_2.b.
     */
    public CallbackTask(int arg, q1_2 host) {
        mode = 7;

        this.arg = arg;
        target = host;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EventManager em = (EventManager) target;
                // The scheduled-send fields are cleared only after sendNow returns; if it throws
                // they keep their values.
                em.sendNow(arg);
                em.scheduledTask = null;
                em.scheduledDelay = 0;
                em.scheduledReason = 0;

                return;
            }

            case 1: {
                com.applovin.impl.adview.a_2 view = (com.applovin.impl.adview.a_2) target;
                com.applovin.impl.adview.a_2.r(view, arg);

                return;
            }

            case 2: {
                com.applovin.impl.sdk.i_2.b((com.applovin.impl.sdk.i_2.a_2) target, arg);

                return;
            }

            case 3: {
                MaxAdPlacer.a((MaxAdPlacer) target, arg);

                return;
            }

            case 4: {
                MRAIDView v = (MRAIDView) target;
                
                MRAIDView.g(v, arg);

                return;
            }

            case 5: {
                B1_2 b12 = (B1_2) target;

                B1_2.y(b12, arg);
                
                return;
            }

            case 6: {
                D5.a((D5) target, arg);

                return;
            }

            case 7: {
                u_2.b(arg, (q1_2) target);

                return;
            }

            // Any mode above 7 or below 0 lands here.
            default: {
                w5.a((w5) target, arg);

                return;
            }
        }
    }
    
}
