/*
 * Tests AbstractAdsEncoder along four paths. The first is a subclass that encodes only some
 * primitives; the second is the static precondition checks with their exact messages. The third
 * covers the screen and edge-effect helpers under a fixed device configuration, and the fourth
 * covers revenue logging into whatever tracker AdGlobals.config holds. fails runs a block and
 * requires it to throw a RuntimeException carrying exactly the given message.
 */
package app.ads2

import android.os.Build
import android.widget.EdgeEffect
import app.ads.AdGlobals
import app.analytics.AnalyticsTracker
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AbstractAdsEncoderTest {

  /** A caller's encoder: numbers only, plus strings. */
  class NumberEncoder : AbstractAdsEncoder() {
    /**
     * Every encoded primitive is appended here in call order, so a single list shows the flattened
     * output of several values.
     */
    val out = ArrayList<Any>()
    override val serializersModule: SerializersModule = EmptySerializersModule()
    /**
     * Only the four integer kinds are overridden; any other value, strings included, falls through
     * to the base class and is rejected.
     */
    override fun encodeByte(value: Byte) { out.add(value) }
    override fun encodeLong(value: Long) { out.add(value) }
    override fun encodeShort(value: Short) { out.add(value) }
    override fun encodeInt(value: Int) { out.add(value) }
  }

  /**
   * The AssertionError from fail is an Error, not a RuntimeException, so it escapes the catch and
   * fails the test when the block throws nothing.
   */
  private fun fails(expected: String, block: () -> Unit) {
    try {
      block()
      fail("no exception")
    } catch (e: RuntimeException) {
      assertEquals(expected, e.message)
    }
  }

  @Test
  fun subclassEncodesWhatItOverridesAndRejectsTheRest() {
    val encoder = NumberEncoder()
    // A list and a pair encode as their elements alone: 1 and 2, then 3L and 4, with no size or
    // markers added to out.
    encoder.encodeSerializableValue(ListSerializer(Int.serializer()), listOf(1, 2))
    encoder.encodeSerializableValue(PairSerializer(Long.serializer(), Short.serializer()), 3L to 4.toShort())
    assertEquals(listOf<Any>(1, 2, 3L, 4.toShort()), encoder.out)
    try {
      encoder.encodeSerializableValue(String.serializer(), "x")
      fail("no exception")
    } catch (e: SerializationException) {
      // The base class's rejection message names both the value's class and the encoder's class.
      assertTrue(e.message, e.message!!.startsWith("Non-serializable class ") && e.message!!.contains("String") && e.message!!.contains("NumberEncoder"))
    }
    // A null value is refused as well, with its own message.
    fails("'null' is not supported by default") { encoder.encodeNullableSerializableValue(Int.serializer(), null) }
  }

  @Test
  fun preconditionChecksAndTheirMessages() {
    // These calls pass: element index 2 of size 3, position index 3 of size 3 (one past the end is
    // allowed for positions) and the empty range 1 to 1 within size 3.
    AbstractAdsEncoder.checkElementIndex(2, 3)
    AbstractAdsEncoder.checkPositionIndex(3, 3)
    AbstractAdsEncoder.checkPositionIndexes(1, 1, 3)
    AbstractAdsEncoder.ensureNotNull("", "unused")
    fails("index (3) must be less than size (3)") { AbstractAdsEncoder.checkElementIndex(3, 3) }
    // With index -1 and size -5, the negative index is what gets reported, so the index is checked
    // before the size.
    fails("index (-1) must not be negative") { AbstractAdsEncoder.checkElementIndex(-1, -5) }
    // Index 0 would otherwise be valid, so size -1 fails on its own message.
    fails("negative size: -1") { AbstractAdsEncoder.checkElementIndex(0, -1) }
    fails("index (4) must not be greater than size (3)") { AbstractAdsEncoder.checkPositionIndex(4, 3) }
    fails("start index (-1) must not be negative") { AbstractAdsEncoder.checkPositionIndexes(-1, 2, 3) }
    fails("end index (5) must not be greater than size (3)") { AbstractAdsEncoder.checkPositionIndexes(1, 5, 3) }
    // A range whose end 0 lies before its start 1 is refused even though both lie within size 3.
    fails("end index (0) must not be less than start index (1)") { AbstractAdsEncoder.checkPositionIndexes(1, 0, 3) }
    fails("missing") { AbstractAdsEncoder.ensureNotNull(null, "missing") }
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-420dpi")
  fun screenHelpersEmojiConfigAndEdgeEffects() {
    // The qualifiers fix a width of 360 dp at 420 dpi, which is density 2.625.
    val context = RuntimeEnvironment.getApplication()
    // density 2.625: 94 dp is 246.75 px, rounded to 247.
    assertEquals(247, AbstractAdsEncoder.dpToPx(context, 94f))
    // Screen width is 360 dp times 2.625, which gives 945 px.
    assertEquals(945, AbstractAdsEncoder.getScreenWidth(context))
    // No system app provides the emoji font here.
    assertNull(AbstractAdsEncoder.createEmojiFontConfig(context))

    // From API 31 the platform's own distance and consumed pull are passed through.
    val effect = EdgeEffect(context)
    val platform = EdgeEffect(context)
    // The helper's results are compared with the same calls on a separate fresh platform
    // EdgeEffect rather than with fixed numbers.
    assertEquals(platform.onPullDistance(0.5f, 0.5f), AbstractAdsEncoder.onPullDistance(effect, 0.5f, 0.5f), 0f)
    assertEquals(platform.distance, AbstractAdsEncoder.getEdgeEffectDistance(effect), 0f)
    val sdk = Build.VERSION.SDK_INT
    // Setting SDK_INT to 30 takes the path below API 31: distance reads as 0, and the pull reports
    // its whole delta, 0.25, as consumed.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    try {
      assertEquals(0f, AbstractAdsEncoder.getEdgeEffectDistance(effect), 0f)
      assertEquals(0.25f, AbstractAdsEncoder.onPullDistance(EdgeEffect(context), 0.25f, 0.5f), 0f)
    } finally {
      // SDK_INT goes back to its earlier value even when an assertion in the try fails.
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }

  @Test
  fun revenueStaticsGoToTheTrackerWhenOneIsHandedIn() {
    val maps = ArrayList<Pair<String, Map<String, Any>>>()
    val bundles = ArrayList<Pair<String, android.os.Bundle>>()
    // With no tracker set, the revenue is dropped and the call returns without throwing.
    AdGlobals.config = null
    AbstractAdsEncoder.logRevenueWithMap(1.0, "dropped", "USD")
    AdGlobals.config = object : AnalyticsTracker {
      override fun onConversionData(data: MutableMap<String, Any>?) {}
      override fun logBundle(bundle: android.os.Bundle, eventName: String) { bundles.add(eventName to bundle) }
      override fun logMap(eventName: String, params: MutableMap<String, Any>) { maps.add(eventName to params) }
      override fun onShowResult(shown: Boolean, rewarded: Boolean, networkId: Int) {}
    }
    try {
      // 0.0000125 reaches both tracker calls as 0.000013, rounded to six decimal places. The map
      // carries af_currency and af_revenue, and the bundle carries currency and value.
      AbstractAdsEncoder.logRevenueWithMap(0.0000125, "Ad_Revenue", "USD")
      AbstractAdsEncoder.logRevenueWithBundle(0.0000125, "ad_revenue", "USD")
    } finally {
      // config is cleared in finally, so a failing call cannot leave this tracker behind for later
      // tests.
      AdGlobals.config = null
    }
    assertEquals(listOf("Ad_Revenue" to mapOf<String, Any>("af_currency" to "USD", "af_revenue" to 0.000013)), maps)
    assertEquals("ad_revenue", bundles.single().first)
    assertEquals("USD", bundles.single().second.getString("currency"))
    assertEquals(0.000013, bundles.single().second.getDouble("value"), 0.0)
  }
}
