package app.events;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import app.adapter.MultiAdapter;
import app.analytics.TrackingUtils;
import app.batch.EventBatch;

import com.applovin.impl.c0_2;
import com.applovin.impl.l2_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.inmobi.media.K6;
import com.inmobi.media.L4_2;
import com.inmobi.media.M6;
import com.inmobi.media.f2_2;

import java.util.ArrayList;

import net.pubnative.lite.sdk.mraid.MRAIDView;
import net.pubnative.lite.sdk.utils.HyBidAdvertisingId;

/**
 * mode selects the branch; first and second are cast per branch, so all three constructors must
 * place arguments as run expects.
 */
public final class ActionTask implements Runnable {

    public final int mode;

    public final boolean flag; 

    public final Object second;
    public final Object first;

    public ActionTask(Object p1, Object p2, boolean p3, int p4) {
        mode = p4;

        first = p1;
        second = p2;
        flag = p3;
    }

    /**
     * Reorders arguments so callers with the boolean in another position build the same task.
     */
    public ActionTask(Object p1, boolean p3, Object p2, int p4) {
        this(p1, p2, p3, p4);
    }
    
    public ActionTask(boolean p3, Object p1, Object p2, int p4) {
        this(p1, p2, p3, p4);
    }

    @Override
    public final void run() {
        // Any throwable a branch raises, checked or not, leaves run unchanged through sneakyThrow.
        try {
        switch (mode) {
            case 0: {
                EventManager em = (EventManager) first;
                boolean success = flag;
                EventBatch batch = (EventBatch) second;

                if (success) {
                    try {
                        try {
                            // The sent batch is cleared first, so the pending check below only
                            // sees a batch set afterwards.
                            em.pendingBatch = null;
                            MultiAdapter holder = em.storeHolder;
                            ArrayList events = batch.records;
                            EventStore store = (EventStore) holder.target;
                            // Only the rows carried by the sent batch are deleted; events stored
                            // during the send stay for the next round.
                            store.deleteEvents(events);
                            em.onBatchSent(batch);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable th) {
                        // isSending is released even when an Error escapes, so a crash here cannot
                        // leave sending blocked.
                        em.isSending.set(false);
                        throw th;
                    }
                }
                em.isSending.set(false);
                if (success) {
                    EventBatch pendingBatch = em.pendingBatch;
                    // After a success another send is scheduled only if a batch or stored rows
                    // remain, 1000 to 4999 ms later.
                    boolean hasPendingEventToSend = (pendingBatch != null ? pendingBatch.records.size() : 0) > 0
                            || ((EventStore) em.storeHolder.target).queryCount() > 0;
                    if (hasPendingEventToSend) {
                        em.scheduleSend(TrackingUtils.random.nextInt(4000) + 1000, -105);
                    }
                } else {
                    // Retry a failed send a limited number of times
                    int sendFailedTimes = em.sendFailedTimes;
                    // Counter values 0 to 4 allow five retries, each 1000 to 4999 ms later;
                    // afterwards nothing is scheduled until DelayedTask mode 0 resets the counter.
                    if (sendFailedTimes < 5) {
                        em.sendFailedTimes++;
                        em.scheduleSend(TrackingUtils.random.nextInt(4000) + 1000, -106);
                    }
                }

                return;
            }

            case 1: {
                Runnable runnable = (Runnable) second;
                boolean randomError = flag;
                c0_2.a((c0_2) first, randomError, runnable);

                return;
            }

            case 2: {
                MaxAd ad = (MaxAd) second;
                boolean firstCall = flag;
                l2_2.A(firstCall, (MaxAdRevenueListener) first, ad);

                return;
            }

            case 3: {
                String adUnitId = (String) second;
                boolean firstCall = flag;
                l2_2.H(firstCall, (MaxAdRequestListener) first, adUnitId);

                return;
            }

            case 4: {
                Context context = (Context) first;
                TaskCompletionSource tcs = (TaskCompletionSource) second; 
                boolean enableProxy = flag;
                
                try {
                    // Only the app's own uid goes on to change the delegate; other callers get an
                    // error log, and the task still completes.
                    if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                        Context appContext = context.getApplicationContext();
                        if (appContext == null) appContext = context;
                        // The preference is written before the delegate calls, so it is recorded
                        // even if those calls throw.
                        SharedPreferences.Editor edit = appContext.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit();
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                        
                        try {
                            if (enableProxy) {
                                notificationManager.setNotificationDelegate("com.google.android.gms");
                            } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                                notificationManager.setNotificationDelegate(null);
                            }
                        } finally {
                            // Completes the task on every path; trySetResult does nothing if it is
                            // already completed, so the outer catch cannot complete it twice.
                            tcs.trySetResult(null);
                        }
                    } else {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package ".concat(String.valueOf(context.getPackageName())));

                        tcs.trySetResult(null);
                    }
                } catch (Throwable th) {
                    tcs.trySetResult(null);
                    throw th;
                }

                return;
            }

            case 5: {
                MRAIDView mv = (MRAIDView) first;
                boolean isSuccess = flag;
                String method = (String) second;
                MRAIDView.j(mv, isSuccess, method);

                return;
            }

            case 6: {
                boolean isAd = flag;
                HyBidAdvertisingId.Listener listener = (HyBidAdvertisingId.Listener) first;
                String advertisingId = (String) second;
                HyBidAdvertisingId.a(listener, advertisingId, isAd);

                return;
            }

            case 7: {
                K6 mraidDisplayController = (K6) first;
                M6 axCloseCommand = (M6) second;
                boolean forcedAxClose = flag;
                K6.a(mraidDisplayController, axCloseCommand, forcedAxClose);

                return;
            }

            // Every mode above 7 or below 0 lands here.
            default: {
                String name = (String) first;
                L4_2 callback = (L4_2) second;
                boolean enabled = flag;
                f2_2.c(name, enabled, callback);

                return;
            }
        }
        } catch (Throwable throwable) {throw sneakyThrow(throwable);}
    }

    // Rethrows any throwable without declaring checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the return type only
        // lets callers write throw.
        throw (T) thrown;
    }
    
}
