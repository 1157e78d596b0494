package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.talrarel.mahjong.puzzle.tower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ads.model.AdFormat;

/** Job 7: AdHelper.loadBanner renders a cached native into the game's FrameLayout. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest extends AdShowTestSupport {
    private String placement(String key) {
        return activity.hashCode() + "_" + key;
    }

    @Test
    public void bannerRendersTheBestNativeRefreshesAfterItsShowAndIsDestroyedWithTheActivity() throws Exception {
        AdHelper.INSTANCE.loadBanner(activity, layout, "banner_main_interface", AdFormat.BANNER, true);
        idleUntil(() -> layout.getChildCount() == 1);
        View first = layout.getChildAt(0);
        assertTrue(first instanceof MaxNativeAdView);
        assertEquals("Stand-in ad", ((TextView) first.findViewById(R.id.title_text_view1)).getText().toString());
        // Its revenue is its show: reported with the impression's value.
        idleUntil(() -> events.contains("ad_impression=0.002"));
        // A show schedules the refresh 5 s later, with the next best native (TopOn once MAX is shown).
        idleUntil(() -> !AdHelper.INSTANCE.getPreloader().loading.get());
        keepNatives(26);
        idle(5000);
        idleUntil(() -> layout.getChildCount() == 1 && layout.getChildAt(0) != first);
        assertTrue(layout.getChildAt(0) instanceof ATNativeAdView);
        assertTrue(AdHelper.INSTANCE.getLoadedAds().containsKey(placement("banner_main_interface")));

        main.pause().stop().destroy();
        assertNull(AdHelper.INSTANCE.getLoadedAds().get(placement("banner_main_interface")));
        assertFalse(AdHelper.INSTANCE.getLifecycleObservers().containsKey(placement("banner_main_interface")));
    }

    @Test
    public void emptyCacheRetriesAfter15sAndADetachedLayoutOnlyCleansUp() throws Exception {
        List<CacheEntry> kept = new ArrayList<>(AdCache.INSTANCE.getAds(AdFormat.NATIVE));
        AdCache.CACHE.clear();
        AdHelper.INSTANCE.loadBanner(activity, layout, "home", AdFormat.BANNER, true);
        idle(1000);
        assertEquals(0, layout.getChildCount());
        assertTrue(AdHelper.INSTANCE.getBannerJobs().containsKey(placement("home")));
        for (CacheEntry e : kept) AdCache.INSTANCE.add(AdFormat.NATIVE, e);
        idle(13000);
        assertEquals(0, layout.getChildCount());
        idle(1500);
        assertEquals(1, layout.getChildCount());

        idleUntil(() -> !AdHelper.INSTANCE.getPreloader().loading.get());
        int cached = AdCache.INSTANCE.count(AdFormat.NATIVE);
        FrameLayout detached = new FrameLayout(activity);
        AdHelper.INSTANCE.loadBanner(activity, detached, "side", AdFormat.BANNER, true);
        idle(1000);
        assertEquals(0, detached.getChildCount());
        assertFalse(AdHelper.INSTANCE.getLifecycleObservers().containsKey(placement("side")));
        assertEquals(cached, AdCache.INSTANCE.count(AdFormat.NATIVE));
    }
}
