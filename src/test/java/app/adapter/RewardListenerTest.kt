package app.adapter

import android.os.Looper
import app.ads.AdGlobals
import app.ads.ResultCallback
import app.ads.RewardAdWrapper
import app.ads.model.AdInfo
import com.anythink.standin.TopOnStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardListenerTest {
    @Test
    fun topOnRewardedVideoLoadsOnceThenCloses() {
        AdGlobals.reportStarted.set(true)
        TopOnStandIn.initialized = true
        val results = mutableListOf<AdInfo?>()
        val wrapper = RewardAdWrapper()
        wrapper.load(hashMapOf<String?, Any?>("platformId" to 26, "adUnitId" to "reward-unit", "topon_ad_index" to 1),
            ResultCallback { results += it })
        shadowOf(Looper.getMainLooper()).idle()
        val info = results.single()!!
        assertSame(info, wrapper.currentAd)
        assertEquals(26, info.sourceId)
        assertEquals(TopOnStandIn.ecpm, info.ecpm, 0.0)
        // the same unit delivering a load again, and a failed load, answer null
        val listener = MultiAdapter(wrapper, 20)
        listener.onRewardedVideoAdLoaded()
        listener.onRewardedVideoAdFailed(TopOnStandIn.noFill())
        assertEquals(listOf(info, null, null), results)
        listener.onRewardedVideoAdClosed(null)
        assertTrue(wrapper.closeReported.get())
    }
}
