package app.events;

import net.pubnative.lite.sdk.vpaid.vast.ViewControllerVast;

public final class DelayedTask implements Runnable {

    public final int firstArg;
    public final int secondArg;

    public final int mode;
    public final Object target;

    public DelayedTask(int firstArg, int secondArg, int mode, Object target) {
        this.mode = mode;
        this.target = target;

        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Resets the failure counter so retries start over, then schedules a send with these
            // two arguments unless one is already in flight.
            case 0: {
                EventManager em = (EventManager) target;
                em.sendFailedTimes = 0;
                if (!em.isSending.get()) em.scheduleSend(firstArg, secondArg);

                return;
            }

            default: {
                ViewControllerVast vcv = (ViewControllerVast) target;

                ViewControllerVast.e(vcv, firstArg, secondArg);

                return;
            }
        }
    }
    
}
