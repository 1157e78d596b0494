/*
 * Checks that ActionTask, CallbackTask, DelayedTask and DispatchTask each reach the object they
 * were built with, an integer tag choosing which call is made. It also checks what the helpers in
 * TrackingUtils, TaskExecutor and ExecutorFactory return. The target objects keep fields showing
 * what they were last called with, so each branch is checked by reading those fields after run().
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.impl.adview.a_2;
import com.applovin.impl.c0_2;
import com.applovin.impl.sdk.i_2;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.inmobi.media.B1_2;
import com.inmobi.media.Ba;
import com.inmobi.media.D5;
import com.inmobi.media.K6;
import com.inmobi.media.L4_2;
import com.inmobi.media.M6;
import com.inmobi.media.Z_2;
import com.inmobi.media.q1_2;
import com.inmobi.media.ra;
import com.inmobi.media.w5;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import net.pubnative.lite.sdk.mraid.MRAIDView;
import net.pubnative.lite.sdk.utils.HyBidAdvertisingId;
import net.pubnative.lite.sdk.vpaid.vast.ViewControllerVast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.TrackingUtils;
import app.concurrent.ExecutorFactory;
import app.device.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnablesTest {
    @Test
    public void sdkBranchesReachTheirSdks() {
        List<String> calls = new ArrayList<>();
        // The last argument selects the branch: tag 1 runs the Runnable, 2 calls the revenue
        // listener, and 3 calls the request listener with the unit id.
        new ActionTask(new c0_2(), (Runnable) () -> calls.add("next"), true, 1).run();
        new ActionTask((MaxAdRevenueListener) ad -> calls.add("revenue"), null, true, 2).run();
        new ActionTask((MaxAdRequestListener) calls::add, "unit-1", true, 3).run();
        MRAIDView mraid = new MRAIDView();
        // Tag 5 passes the method name to the view, tag 6 hands gaid to the advertising-id
        // listener, and tags 7 and 8 pass on the command object and the name string.
        new ActionTask(mraid, "close", true, 5).run();
        new ActionTask(true, (HyBidAdvertisingId.Listener) (id, limited) -> calls.add(id), "gaid", 6).run();
        K6 controller = new K6();
        M6 command = new M6();
        new ActionTask(controller, command, true, 7).run();
        L4_2 setting = new L4_2();
        new ActionTask("privacy", setting, true, 8).run();
        // Only the four listener branches add to calls, in the order they ran.
        assertEquals(List.of("next", "revenue", "unit-1", "gaid"), calls);
        assertEquals("close", mraid.lastMethod);
        assertSame(command, controller.lastCommand);
        assertEquals("privacy", setting.lastName);

        TaskCompletionSource<Void> proxy = new TaskCompletionSource<>();
        // Tag 4 completes the task source it is given.
        new ActionTask(RuntimeEnvironment.getApplication(), proxy, true, 4).run();
        assertTrue(proxy.getTask().isComplete());

        a_2 view = new a_2();
        new CallbackTask(view, 3, 1).run();
        i_2.a_2 sdkCallback = new i_2.a_2();
        new CallbackTask(sdkCallback, 4, 2).run();
        MaxAdPlacer placer = new MaxAdPlacer();
        new CallbackTask(placer, 5, 3).run();
        new CallbackTask(mraid, 6, 4).run();
        B1_2 b1 = new B1_2();
        new CallbackTask(b1, 7, 5).run();
        D5 d5 = new D5();
        new CallbackTask(d5, 8, 6).run();
        q1_2 host = new q1_2();
        // This constructor takes the code first and the target second.
        new CallbackTask(9, host).run();
        w5 w = new w5();
        new CallbackTask(w, 10, 11).run();
        // In the three-argument form the first integer is the one recorded.
        assertEquals(List.of(3, 4, 5, 6, 7, 8, 9, 10), List.of(view.state, sdkCallback.lastCode,
                placer.lastPosition, mraid.lastCode, b1.lastCode, d5.lastCode, host.lastCode, w.lastCode));

        ViewControllerVast vast = new ViewControllerVast();
        // Both integers reach the target, in order.
        new DelayedTask(11, 12, 1, vast).run();
        assertEquals(11, vast.lastFirst);
        assertEquals(12, vast.lastSecond);

        ra listener = new ra();
        // With no activity the listener gets the time; given an activity, that activity is
        // reported as the source.
        new DispatchTask(new Z_2(), null, 13L, true, listener, 1).run();
        assertEquals(13L, listener.lastTime);
        Activity activity = new Activity();
        new DispatchTask(new Z_2(), activity, 14L, false, listener, 2).run();
        assertSame(activity, listener.lastSource);
    }

    @Test
    public void helpersGiveDaysDigestsIdsAndExecutors() throws Exception {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // dayKey writes the instant as year, month and day digits in the calendar's zone, which
        // for this instant at GMT gives 20240305.
        assertEquals(20240305, TrackingUtils.dayKey(calendar, 1709640000000L));
        // 2024-03-05 03:00 GMT and 2024-03-04 23:00 GMT are the same day at GMT-5.
        assertTrue(TrackingUtils.isSameDay(1709607600000L, 1709593200000L));
        // The digest is returned as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", TrackingUtils.md5Hex("abc".getBytes()));
        String id = TrackingUtils.randomId();
        // randomId gives 16 letters or digits.
        assertTrue(id.matches("[0-9A-Za-z]{16}"));

        // A task that cannot be submitted runs on the caller's thread; its failure is not thrown.
        assertNull(TaskExecutor.submit(null));
        assertTrue(TaskExecutor.submit(() -> { }) != null);
        // Each invoke returns a new executor, so both are shut down to stop their threads.
        ExecutorService first = ExecutorFactory.INSTANCE.invoke();
        ExecutorService second = ExecutorFactory.INSTANCE.invoke();
        assertNotSame(first, second);
        first.shutdown();
        second.shutdown();
    }
}
