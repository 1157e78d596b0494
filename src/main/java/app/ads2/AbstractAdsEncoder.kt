/*
 * Provides a base kotlinx.serialization encoder whose element methods each call the onElementStart
 * hook before delegating to the matching value method. The value methods for strings, doubles,
 * floats, chars, booleans and enums throw through throwNonSerializable unless a subclass overrides
 * them, while byte, long, short and int must be supplied by subclasses. beginStructure,
 * beginCollection and encodeInline return this same encoder, so nested values arrive as one flat
 * stream of onElementStart and encode calls. The companion object holds separate static helpers:
 * revenue and ad event reporting gated on AdGlobals.config, index range checks with lenientFormat
 * messages, emoji font provider lookup, edge effect wrappers, and notification RemoteViews
 * builders that draw a scaled, rounded logo.
 */
package app.ads2

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.EdgeEffect
import android.widget.RemoteViews
import androidx.core.provider.FontRequest
import androidx.core.util.Preconditions
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import app.ads.AdGlobals
import app.ads.model.AdFormat
import app.ads.model.AdError2 as AdLoadError
import app.analytics.AdFormat as AdSlot
import coreevent.CoreEventId
import com.google.common.base.Strings
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder
import logging.EventLogger
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil
import com.talrarel.mahjong.puzzle.tower.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Collections

abstract class AbstractAdsEncoder : Encoder, CompositeEncoder {

  /**
   * A null value goes through encodeNullableSerializableValue, which for null ends in encodeNull
   * and so throws here unless a subclass overrides encodeNull.
   */
  override fun <T : Any> encodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?) {
    onElementStart(descriptor, index)
    encodeNullableSerializableValue(serializer, value)
  }

  /**
   * encodeInline returns this instance, so the inline value is written by the same encoder after
   * its element index has already been announced to onElementStart.
   */
  override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder {
    onElementStart(descriptor, index)
    return encodeInline(descriptor.getElementDescriptor(index))
  }

  override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
    onElementStart(descriptor, index)
    encodeBoolean(value)
  }

  override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) {
    onElementStart(descriptor, index)
    encodeChar(value)
  }

  override fun encodeString(value: String) {
    throwNonSerializable(value)
  }

  /**
   * Called before every element value with the owning descriptor and element index; the base does
   * nothing, so a subclass overrides it to know which field the next value belongs to.
   */
  open fun onElementStart(descriptor: SerialDescriptor, index: Int) {
  }

  /**
   * Every unsupported primitive ends here with a message naming the value's class and this
   * encoder's class; for encodeEnum the value passed is the ordinal index, so the message names
   * Int rather than the enum.
   */
  open fun throwNonSerializable(value: Any) {
    throw SerializationException(
        "Non-serializable ${value::class} is not supported by ${this::class} encoder"
      )
  }

  /**
   * Nothing to close, because beginStructure hands back this encoder instead of a nested one.
   */
  override fun endStructure(descriptor: SerialDescriptor) {
  }

  /**
   * Returning this means nested classes share this encoder and its onElementStart hook, so a
   * subclass needing per-structure state must track it across these calls itself.
   */
  override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder = this

  override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) {
    onElementStart(descriptor, index)
    encodeInt(value)
  }

  override fun encodeDouble(value: Double) {
    throwNonSerializable(value)
  }

  override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
    onElementStart(descriptor, index)
    encodeByte(value)
  }

  override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
    onElementStart(descriptor, index)
    encodeLong(value)
  }

  override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
    throwNonSerializable(index)
  }

  override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) {
    onElementStart(descriptor, index)
    encodeFloat(value)
  }

  override fun <T> encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T) {
    onElementStart(descriptor, index)
    encodeSerializableValue(serializer, value)
  }

  override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) {
    onElementStart(descriptor, index)
    encodeDouble(value)
  }

  /**
   * The serializer drives this encoder directly, and its element calls come back into the element
   * methods of this class.
   */
  override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
    serializer.serialize(this, value)
  }

  /**
   * Throws directly rather than through throwNonSerializable, so overriding that hook does not
   * make nulls supported.
   */
  override fun encodeNull() {
    throw SerializationException("'null' is not supported by default")
  }

  override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) {
    onElementStart(descriptor, index)
    encodeShort(value)
  }

  override fun encodeBoolean(value: Boolean) {
    throwNonSerializable(value)
  }

  /**
   * Collections are handled as plain structures; collectionSize is dropped and each item arrives
   * through the element methods with its position as the index.
   */
  override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder = beginStructure(descriptor)

  override fun encodeFloat(value: Float) {
    throwNonSerializable(value)
  }

  override fun encodeChar(value: Char) {
    throwNonSerializable(value)
  }

  override fun encodeInline(descriptor: SerialDescriptor): Encoder = this

  /**
   * Returning true makes serializers write every property, including those still holding their
   * default value.
   */
  override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean = true

  /**
   * Strings go through encodeString, so they fail unless encodeString is overridden.
   */
  override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
    onElementStart(descriptor, index)
    encodeString(value)
  }

  /**
   * These four integer writers are abstract, so a concrete subclass must supply them while the
   * other primitives fail by default.
   */
  abstract override fun encodeByte(value: Byte)

  abstract override fun encodeLong(value: Long)

  abstract override fun encodeShort(value: Short)

  abstract override fun encodeInt(value: Int)

  companion object {
    @JvmStatic
    fun logRevenueWithMap(revenue: Double, eventName: String, currency: String) {
      val params = hashMapOf<String, Any>("af_currency" to currency)
      // The revenue goes through its decimal string so rounding works on the printed digits;
      // 0.0012345675 becomes 0.001235 with HALF_UP at six places, and a NaN or infinite revenue
      // makes the BigDecimal constructor throw NumberFormatException.
      params.put("af_revenue", BigDecimal(revenue.toString()).setScale(6, RoundingMode.HALF_UP).toDouble())
      // Nothing is logged while AdGlobals.config is null, although the parameters are still
      // built.
      if (AdGlobals.config != null) {
        AdGlobals.config?.logMap(eventName, params)
      }
    }

    @JvmStatic
    fun reportLoadFailure(platformId: Int, adFormat: AdFormat, error: AdLoadError) {
      // Ids 20, 22 and 26 get their own platform names; every other id is reported under the
      // in-house name.
      val platformName = when (platformId) { 20 -> "Max"; 22 -> "Tradplus"; 26 -> "Topon"; else -> "In-house" }
      // While AdGlobals.config is null both the log line and the sub-event are skipped, so
      // failures before setup are not reported.
      if (AdGlobals.config != null) {
        // Detail joins format, platform name, error code and description with underscores.
        val detail = "${adFormat}_${platformName}_${error.code}_${error.description}"
        MahjongTowerPuzzleAdsUtil.OutputLog(" load ad failed: $detail")
        MahjongTowerPuzzleAdsUtil.reportSubEvent("Beginner_ads_fail", detail, "")
      }
    }

    @JvmStatic
    fun reportShowCache(adFormat: AdFormat, scene: String, count: Int) {
      if (AdGlobals.config != null) {
        // Formats outside these five branches still send the show_ads_cache sub-event, only
        // without a per-slot cache report.
        if (adFormat == AdFormat.BANNER) {
          AdSlot.Banner.reportCache(count, scene)
        } else if (adFormat == AdFormat.OPEN) {
          AdSlot.Open.reportCache(count, scene)
        } else if (adFormat == AdFormat.NATIVE) {
          AdSlot.Native.reportCache(count, scene)
        } else if (adFormat == AdFormat.INTERSTITIAL) {
          AdSlot.Interstitial.reportCache(count, scene)
        } else if (adFormat == AdFormat.REWARD) {
          AdSlot.Rewarded.reportCache(count, scene)
        }
        MahjongTowerPuzzleAdsUtil.reportSubEvent("show_ads_cache", count.toString(), "")
      }
    }

    @JvmStatic
    fun logRevenueWithBundle(revenue: Double, eventName: String, currency: String) {
      val bundle = Bundle().apply { putString("currency", currency) }
      // Same six-place HALF_UP rounding as logRevenueWithMap, but stored under currency and value
      // in a Bundle and passed to logBundle.
      bundle.putDouble("value", BigDecimal(revenue.toString()).setScale(6, RoundingMode.HALF_UP).toDouble())
      if (AdGlobals.config != null) {
        AdGlobals.config?.logBundle(bundle, eventName)
      }
    }

    @JvmStatic
    fun reportShouldShow(adFormat: AdFormat, sceneName: String) {
      if (AdGlobals.config != null) {
        var reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(adFormat)
        // Scene names override the format: a name containing banner_main_interface is reported as
        // a banner and one containing native_next_level as an interstitial, and the banner check
        // wins if both appear.
        if (sceneName.contains("banner_main_interface")) {
          reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(AdFormat.BANNER)
        } else if (sceneName.contains("native_next_level")) {
          reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(AdFormat.INTERSTITIAL)
        }
        MahjongTowerPuzzleAdsUtil.OutputLog(
          "onReportCoreEventsScene wzAdType:$adFormat sceneName:$sceneName reportType:$reportType"
        )
        // Kind 1 is the should-show core event of the report type.
        when (CoreEventId.of(reportType, 1)) { "2" -> "glx9"; "6" -> "ms4u"; "10" -> "e77g"; "14" -> "qzv4"; "22" -> "xvno"; else -> null }
          ?.let { EventLogger.logEvent(it, sceneName, false) }
        // The should_show_ads sub-event is sent even when the core event id matches none of the
        // mapped codes.
        MahjongTowerPuzzleAdsUtil.reportSubEvent("should_show_ads", sceneName, "")
      }
    }

    @JvmStatic
    fun positionIndexMessage(index: Int, size: Int, desc: String): String {
      // A negative index is reported first, then a negative size throws IllegalArgumentException
      // instead of returning a message, and otherwise the index is taken to exceed size; index 7,
      // size 5 and desc index give index (7) must not be greater than size (5).
      if (index < 0) {
        return Strings.lenientFormat("%s (%s) must not be negative", desc, index)
      }
      if (size < 0) {
        throw IllegalArgumentException(StringBuilder(26).append("negative size: ").append(size).toString())
      }
      return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
    }

    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
      // Element indexes must lie in [0, size), so unlike checkPositionIndex an index equal to size
      // fails; index 5 with size 5 throws index (5) must be less than size (5).
      if (index >= 0 && index < size) {
        return
      }
      val message: String
      if (index >= 0) {
        // A negative size is only checked once the index is non-negative, so a negative index is
        // reported even when size is also negative.
        if (size < 0) {
          val sizeMessage = StringBuilder(26).append("negative size: ").append(size).toString()
          throw IllegalArgumentException(sizeMessage)
        }
        message = Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
      } else {
        message = Strings.lenientFormat("%s (%s) must not be negative", "index", index)
      }
      throw IndexOutOfBoundsException(message)
    }

    @JvmStatic
    fun ensureNotNull(value: Any?, message: String?) {
      if (value == null) {
        // The message may be null, in which case the exception carries no message.
        throw NullPointerException(message)
      }
    }

    @JvmStatic
    fun checkPositionIndex(index: Int, size: Int) {
      // Position indexes allow index equal to size, the slot just past the last element, so index
      // 5 with size 5 passes.
      if (index < 0 || index > size) {
        throw IndexOutOfBoundsException(positionIndexMessage(index, size, "index"))
      }
    }

    @JvmStatic
    fun checkPositionIndexes(start: Int, end: Int, size: Int) {
      // The range must satisfy 0 <= start <= end <= size; the message blames start first, then
      // end, and only when both lie in [0, size] reports the reversed order, so start 4, end 2,
      // size 5 gives end index (2) must not be less than start index (4).
      if (start < 0 || end < start || end > size) {
        throw IndexOutOfBoundsException(
          if (start >= 0 && start <= size) {
            if (end >= 0 && end <= size) {
              Strings.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
            } else {
              positionIndexMessage(end, size, "end index")
            }
          } else {
            positionIndexMessage(start, size, "start index")
          }
        )
      }
    }

    // Looks up a system-installed provider of the downloadable emoji font
    @JvmStatic
    fun createEmojiFontConfig(context: Context): FontRequestEmojiCompatConfig? {
      val packageManager = context.packageManager
      Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider")
      val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
      var providerInfo: ProviderInfo? = null
      // Results without providerInfo are skipped and the first accepted provider stops the search.
      for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
        val info = resolveInfo.providerInfo ?: continue
        val applicationInfo = info.applicationInfo
        // Only providers from system apps are accepted
        if (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
          providerInfo = info
          break
        }
      }
      val fontRequest: FontRequest?
      if (providerInfo != null) {
        fontRequest = try {
          val authority = providerInfo.authority
          val packageName = providerInfo.packageName
          // All signing certificates of the provider package go into one certificate set, which
          // FontRequest uses to check the provider's identity.
          val signatures = getSigningSignatures(packageManager, packageName)
          val certificates = ArrayList<ByteArray>()
          for (signature in signatures) {
            certificates.add(signature.toByteArray())
          }
          val certificateSets = Collections.singletonList<List<ByteArray>>(certificates)
          FontRequest(authority, packageName, "emojicompat-emoji-font", certificateSets)
        } catch (e: PackageManager.NameNotFoundException) {
          Log.wtf("emoji2.text.DefaultEmojiConfig", e)
          null
        }
      } else {
        fontRequest = null
      }
      return if (fontRequest != null) FontRequestEmojiCompatConfig(context, fontRequest) else null
    }

    // Reads signatures through the deprecated GET_SIGNATURES flag, hence the suppression, and
    // turns a null array into an empty one, giving an empty certificate set.
    @Suppress("DEPRECATION")
    private fun getSigningSignatures(packageManager: PackageManager, packageName: String): Array<android.content.pm.Signature> =
      packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: emptyArray()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
      // Adding 0.5 before truncating rounds positive values to the nearest pixel; 94 dp at density
      // 2.75 is 258.5 + 0.5, which truncates to 259 px.
      return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun getEdgeEffectDistance(effect: EdgeEffect): Float {
      // EdgeEffect.getDistance exists only from Android 12 (API 31); older releases always get 0
      // here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        return effect.distance
      }
      return 0.0f
    }

    @JvmStatic
    fun createSmallNotificationViews(context: Context, title: String): RemoteViews {
      val views = RemoteViews(context.packageName, R.layout.notice_info_small)
      // The small layout gets square corners (both radii 0) and a logo fixed at 94 by 64 dp.
      bindTitleViews(context, views, title, 0, 0, dpToPx(context, 94.0f), dpToPx(context, 64.0f))
      return views
    }

    @JvmStatic
    fun createExchangeNotificationViews(context: Context, content: String, exchangeValue: String): RemoteViews {
      val views = RemoteViews(context.packageName, R.layout.mt_notice_info_exchange)
      dpToPx(context, 12.0f)
      dpToPx(context, 12.0f)
      getScreenWidth(context)
      dpToPx(context, 48.0f)
      Log.w("MyFirebaseMsgService", "exchange_setDataEx")
      // This builder only sets text: title, exchange value and button label, with no logo bitmap
      // drawn.
      views.setTextViewText(R.id.notification_title, content)
      Log.w("MyFirebaseMsgService", "exchange_val_text:$exchangeValue exchange_content:$content")
      views.setTextViewText(R.id.notification_exchange_val, exchangeValue)
      views.setTextViewText(
        R.id.notification_exchange_btn_text,
        MahjongTowerPuzzleAdsUtil.GetLanguageText("220013", "Withdraw")
      )
      return views
    }

    @JvmStatic
    fun createNormalNotificationViews(context: Context, title: String): RemoteViews {
      val views = RemoteViews(context.packageName, R.layout.notice_info_normal)
      // The logo spans the full screen width at 180 dp high with 12 dp corner radii top and
      // bottom.
      bindTitleViews(
        context, views, title, dpToPx(context, 12.0f), dpToPx(context, 12.0f),
        getScreenWidth(context), dpToPx(context, 180.0f)
      )
      return views
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
      // The result is the default display width in pixels.
      val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
      val metrics = DisplayMetrics()
      windowManager.defaultDisplay.getMetrics(metrics)
      return metrics.widthPixels
    }

    @JvmStatic
    fun createNormalNotificationViewsV31(context: Context, title: String): RemoteViews {
      val views = RemoteViews(context.packageName, R.layout.notice_info_normal_31)
      // Same as the normal layout except the logo is 60 dp narrower than the screen.
      bindTitleViews(
        context, views, title, dpToPx(context, 12.0f), dpToPx(context, 12.0f),
        getScreenWidth(context) - dpToPx(context, 60.0f), dpToPx(context, 180.0f)
      )
      views.setTextViewText(R.id.title_title, title)
      return views
    }

    @JvmStatic
    fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
      // From Android 12 the effect returns how much of the pull it consumed; before that onPull
      // returns nothing, so the whole delta is returned as consumed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        return effect.onPullDistance(deltaDistance, displacement)
      }
      effect.onPull(deltaDistance, displacement)
      return deltaDistance
    }

    // Draws the logo scaled to the given size with rounded top and bottom corners
    @JvmStatic
    fun bindTitleViews(
      context: Context,
      views: RemoteViews,
      title: String,
      topRadius: Int,
      bottomRadius: Int,
      targetWidth: Int,
      targetHeight: Int,
    ) {
      views.setTextViewText(R.id.title_title, title)
      val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.puzzle_logo)
      // If the drawable cannot be decoded, only the title is set and no image is bound.
      if (bitmap != null && !bitmap.isRecycled) {
        val matrix = Matrix()
        val width = targetWidth.toFloat()
        // Each axis is scaled on its own, so the aspect ratio is not kept; a 200 by 100 bitmap
        // drawn into 259 by 176 px scales by 1.295 and 1.76.
        val scaleX = width / bitmap.width
        val height = targetHeight.toFloat()
        matrix.setScale(scaleX, height / bitmap.height)
        // targetWidth and targetHeight must be positive, since createBitmap throws
        // IllegalArgumentException otherwise; ARGB_8888 keeps alpha so the cut corners stay
        // transparent.
        val output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        paint.isAntiAlias = true
        val mode = Shader.TileMode.CLAMP
        val shader: Shader = BitmapShader(bitmap, mode, mode)
        shader.setLocalMatrix(matrix)
        paint.shader = shader
        val bounds = RectF(0.0f, 0.0f, width, height)
        val top = topRadius.toFloat()
        val bottom = bottomRadius.toFloat()
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // first four values round the top corners and the last four the bottom ones.
        val radii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        val path = Path()
        path.addRoundRect(bounds, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
        views.setImageViewBitmap(R.id.title_image, output)
      }
    }
  }
}
