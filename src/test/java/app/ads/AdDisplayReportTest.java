package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.ads.model.AdError2;
import app.ads.model.AdFormat;
import app.ads.model.AdInfo;
import app.ecpm.EcpmState;
import app.events.EventManager;
import app.events.EventStore;

/** Job 9: AdDisplayController reports each show's outcome, close, click and revenue. */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayReportTest extends AdShowTestSupport {
    private NativeAdWrapper controllerWith(AdInfo info) {
        NativeAdWrapper controller = new NativeAdWrapper();
        controller.setListener(this);
        controller.currentAd = info;
        return controller;
    }

    private static AdInfo ad(double ecpm, AdFormat showFormat, String scene) {
        AdInfo info = new AdInfo();
        info.init(20, 9, "mtpmaxnative0001", AdFormat.NATIVE);
        info.setShowFormat(showFormat);
        info.sceneName = scene;
        info.ecpm = ecpm;
        return info;
    }

    private int count(String event) {
        return Collections.frequency(events, event);
    }

    /** The rows of the event pipeline's store, as stored. */
    private static String storedEvents() throws Exception {
        EventManager em = EventManager.instance;
        return em.executor.submit(() -> {
            StringBuilder rows = new StringBuilder();
            Cursor c = ((EventStore) em.storeHolder.target).dbHelper.query(null, null, new String[]{"AgDHiuOx"});
            while (c.moveToNext()) rows.append(c.getString(0)).append('\n');
            c.close();
            return rows.toString();
        }).get();
    }

    @Test
    public void eachShowReportsOneOutcomeAndOneCloseAndFailsAfter4sWithoutOne() {
        AdInfo info = ad(2.0, AdFormat.NATIVE, "level_end");
        NativeAdWrapper controller = controllerWith(info);
        controller.startShow(activity, AdFormat.NATIVE, info);
        controller.reportShow(info);
        controller.handleShowFailure(AdError2.NOT_READY, AdFormat.NATIVE, info);
        idle(4500);
        controller.handleClose(info, false);
        controller.handleClose(info, false);
        assertEquals("[true,false,9]", results.toString());

        controller.startShow(activity, AdFormat.NATIVE, info);
        idle(3900);
        assertEquals(1, results.size());
        idle(200);
        controller.handleShowFailure(AdError2.NOT_READY, AdFormat.NATIVE, info);
        assertEquals("[true,false,9, false,false,-1]", results.toString());
    }

    @Test
    public void aRewardShowWithoutAnAdRecordTimesOutWithItsOwnScene() throws Exception {
        idleUntil(() -> AdCache.INSTANCE.count(AdFormat.REWARD) == 3);
        // The ad's activity is never launched, so its display never comes.
        ((RewardAdAdapter) cached(AdFormat.REWARD, 20).loadBean).showAd(activity, "coins_timeout", null, this);
        idle(4100);
        assertEquals("[false,false,-1]", results.toString());
        assertTrue(storedEvents().contains("a=coins_timeout,b=REWARD"));
    }

    @Test
    public void coreShowAndClickEventsFollowTheSceneOverType() throws Exception {
        NativeAdWrapper controller = controllerWith(null);
        AdInfo banner = ad(2.0, AdFormat.INTERSTITIAL, "banner_main_interface_top");
        controller.reportShow(banner);
        controller.reportClick(banner);
        AdInfo nextLevel = ad(2.0, AdFormat.BANNER, "native_next_level");
        controller.startShow(activity, AdFormat.BANNER, nextLevel);
        controller.reportShow(nextLevel);
        AdInfo open = ad(2.0, AdFormat.OPEN, "app_open");
        controller.startShow(activity, AdFormat.OPEN, open);
        controller.reportShow(open);
        controller.reportClick(open);
        String stored = storedEvents();
        // Banner show and click, interstitial show, app-open show and click.
        for (String code : new String[]{"eeco", "h40e", "pxw7", "zrk3", "cdo5"}) {
            assertTrue(code, stored.contains("\"" + code + "\""));
        }
        // The banner scene's click is no interstitial click (the store outlives a test: other tests click those).
        for (String row : stored.split("\n")) assertFalse(row.contains("\"uf37\"") && row.contains("banner_main_interface_top"));
    }

    @Test
    public void milestonesOnceInTheFirstDayBucketsFlushAndTotalsSurviveARestart() {
        NativeAdWrapper controller = controllerWith(null);
        // Starting from no revenue (the app-open ad at start paid some).
        EcpmState.myEcpm = EcpmState.oldEcpm1 = EcpmState.oldEcpm2 = EcpmState.oldEcpm3 = 0;
        AdInfo cent = ad(10.0, AdFormat.BANNER, "home");
        controller.handleShowSuccess(cent);
        assertEquals(1, count("Ad_Revenue_0010"));
        assertEquals(1, count("troas0_01=0.01"));
        assertEquals(1, count("ad_impression=0.01"));
        assertEquals(1, count("ad_for_fb_purchase=0.01"));
        controller.handleShowSuccess(cent);
        AdInfo tenth = ad(1.0, AdFormat.BANNER, "home");
        controller.handleShowSuccess(tenth);
        assertEquals(1, count("Ad_Revenue_0010"));
        assertEquals(1, count("Ad_Revenue_0020"));
        assertEquals(2, count("troas0_01=0.01"));
        assertEquals(1, count("troas0_02=0.02"));
        assertEquals(0, events.stream().filter(e -> e.startsWith("troas0_05")).count());

        EcpmState.myEcpm = EcpmState.oldEcpm3 = 0;
        EcpmState.start();
        assertEquals(0.021, EcpmState.myEcpm, 1e-6);
        assertEquals(0.021, EcpmState.oldEcpm3, 1e-6);

        CommonPrefs.mmkv.putLong("NewUserTime", System.currentTimeMillis() - 2 * 86400000L);
        for (int i = 0; i < 3; i++) controller.handleShowSuccess(cent);
        assertEquals(2, events.stream().filter(e -> e.startsWith("Ad_Revenue_")).count());
        assertEquals(1, count("troas0_05=0.051"));
    }
}
