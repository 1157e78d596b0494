package app.ads2

import android.content.Context
import android.content.Intent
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
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.EdgeEffect
import android.widget.RemoteViews
import app.ads.AdGlobals
import app.adtypes.AdFormat
import app.adtypes.AdLoadError
import app.analytics.AdSlot
import app.format.CodeFormatter
import app.tracking.AnalyticsTracker
import com.talrarel.mahjong.puzzle.tower.MahjongTowerPuzzleAdsUtil
import com.talrarel.mahjong.puzzle.tower.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Collections

/**
 * Each per-element encode method calls onElementStart first, then the matching single-value
 * method. By default those methods throw for booleans, chars, strings, floats, doubles, enums and
 * null, so a subclass supports only what it overrides. Byte, short, int and long must always be
 * implemented.
 */
abstract class AbstractAdsEncoder : F4.d_2, F4.b_2 {

  override fun A(descriptor: E4.g_2, index: Int, serializer: C4.b_2, value: Any?) {
    onElementStart(descriptor, index)
    J1.b_2.g(this, serializer, value)
  }

  override fun B(descriptor: G4.d0_2, index: Int): F4.d_2 {
    onElementStart(descriptor, index)
    return w(descriptor.g(index))
  }

  override fun C(descriptor: E4.g_2, index: Int, value: Boolean) {
    onElementStart(descriptor, index)
    s(value)
  }

  override fun D(descriptor: G4.d0_2, index: Int, value: Char) {
    onElementStart(descriptor, index)
    v(value)
  }

  override fun E(value: String) {
    throwNonSerializable(value)
  }

  open fun onElementStart(descriptor: E4.g_2, index: Int) {
  }

  /**
   * The message names both the value's class and the concrete encoder class.
   */
  open fun throwNonSerializable(value: Any) {
    throw C4.h(
        "Non-serializable ${value::class} is not supported by ${this::class} encoder"
      )
  }

  override fun b(descriptor: E4.g_2) {
  }

  /**
   * Nested structures and collections reuse this same encoder; ending one does nothing.
   */
  override fun c(descriptor: E4.g_2): F4.b_2 = this

  override fun e(index: Int, value: Int, descriptor: E4.g_2) {
    onElementStart(descriptor, index)
    z(value)
  }

  override fun f(value: Double) {
    throwNonSerializable(value)
  }

  override fun h(descriptor: G4.d0_2, index: Int, value: Byte) {
    onElementStart(descriptor, index)
    g(value)
  }

  override fun i(descriptor: E4.g_2, index: Int, value: Long) {
    onElementStart(descriptor, index)
    l(value)
  }

  override fun j(enumDescriptor: E4.g_2, index: Int) {
    throwNonSerializable(index)
  }

  override fun k(descriptor: E4.g_2, index: Int, value: Float) {
    onElementStart(descriptor, index)
    u(value)
  }

  override fun m(descriptor: E4.g_2, index: Int, serializer: C4.b_2, value: Any?) {
    onElementStart(descriptor, index)
    o(serializer, value)
  }

  override fun n(descriptor: G4.d0_2, index: Int, value: Double) {
    onElementStart(descriptor, index)
    f(value)
  }

  override fun o(serializer: C4.b_2, value: Any?) {
    serializer.serialize(this, value)
  }

  override fun p() {
    throw C4.h("'null' is not supported by default")
  }

  override fun r(descriptor: G4.d0_2, index: Int, value: Short) {
    onElementStart(descriptor, index)
    q(value)
  }

  override fun s(value: Boolean) {
    throwNonSerializable(value)
  }

  /**
   * The collection size is ignored.
   */
  override fun t(descriptor: E4.g_2, size: Int): F4.b_2 = c(descriptor)

  override fun u(value: Float) {
    throwNonSerializable(value)
  }

  override fun v(value: Char) {
    throwNonSerializable(value)
  }

  override fun w(descriptor: E4.g_2): F4.d_2 = this

  override fun x(descriptor: E4.g_2): Boolean = true

  /**
   * Strings go through E, so they fail unless E is overridden.
   */
  override fun y(descriptor: E4.g_2, index: Int, value: String) {
    onElementStart(descriptor, index)
    E(value)
  }

  // Compare-and-set style operations implemented by subclasses
  abstract fun compareAndSetListener(future: k2.n_2, expect: k2.c_2?, update: k2.c_2?): Boolean

  abstract fun compareAndSetValue(future: k2.n_2, expect: Any?, update: Any?): Boolean

  abstract fun compareAndSetWaiter(future: k2.n_2, expect: k2.m_2?, update: k2.m_2?): Boolean

  abstract fun takeListener(future: k2.n_2): k2.c_2?

  abstract fun takeWaiter(future: k2.n_2): k2.m_2?

  abstract override fun g(value: Byte)

  abstract fun linkWaiter(waiter: k2.m_2, next: k2.m_2?)

  abstract fun setWaiterThread(waiter: k2.m_2, thread: Thread?)

  abstract override fun l(value: Long)

  abstract override fun q(value: Short)

  abstract override fun z(value: Int)

  companion object {
    @JvmStatic
    fun logRevenueWithMap(revenue: Double, eventName: String, currency: String) {
      val params = androidx.fragment.app.P_2.u("af_currency", currency)
      // The decimal string form is rounded, not the exact binary double: 0.0000125 becomes
      // 0.000013 (HALF_UP, 6 places). NaN or infinite revenue throws NumberFormatException here.
      params.put("af_revenue", BigDecimal(revenue.toString()).setScale(6, RoundingMode.HALF_UP).toDouble())
      // Nothing is logged while AdGlobals.instance is null, although the parameters are still
      // built.
      if (AdGlobals.instance != null) {
        AnalyticsTracker.logMapEvent(eventName, params)
      }
    }

    @JvmStatic
    fun reportLoadFailure(errorCode: Int, adFormat: AdFormat, error: AdLoadError) {
      val errorName = com.facebook.appevents.i_2.k(errorCode)
      if (AdGlobals.instance != null) {
        // Detail joins format, error name, error code and description with underscores.
        val detail = "${adFormat}_${errorName}_${error.code}_${error.description}"
        MahjongTowerPuzzleAdsUtil.OutputLog(" load ad failed: $detail")
        MahjongTowerPuzzleAdsUtil.reportSubEvent("Beginner_ads_fail", detail, "")
      }
    }

    @JvmStatic
    fun reportShowCache(adFormat: AdFormat, scene: String, count: Int) {
      if (AdGlobals.instance != null) {
        // Formats with no branch skip the slot report, but "show_ads_cache" is still sent.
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
      val bundle = com.anythink.basead.i.g_2.c("currency", currency)
      bundle.putDouble("value", BigDecimal(revenue.toString()).setScale(6, RoundingMode.HALF_UP).toDouble())
      if (AdGlobals.instance != null) {
        AnalyticsTracker.logBundleEvent(bundle, eventName)
      }
    }

    @JvmStatic
    fun reportShouldShow(adFormat: AdFormat, sceneName: String) {
      if (AdGlobals.instance != null) {
        var reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(adFormat)
        // A scene name overrides the format's report type. "banner_main_interface" reports as
        // banner and "native_next_level" as interstitial. The first match wins.
        if (sceneName.contains("banner_main_interface")) {
          reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(AdFormat.BANNER)
        } else if (sceneName.contains("native_next_level")) {
          reportType = MahjongTowerPuzzleAdsUtil.ChangeToReportAdType(AdFormat.INTERSTITIAL)
        }
        MahjongTowerPuzzleAdsUtil.OutputLog(
          "onReportCoreEventsScene wzAdType:$adFormat sceneName:$sceneName reportType:$reportType"
        )
        J1.b_2.p(CodeFormatter.format(reportType, 1), sceneName)
        MahjongTowerPuzzleAdsUtil.reportSubEvent("should_show_ads", sceneName, "")
      }
    }

    // Meant for an index already known to be out of range. A negative index is reported before a
    // negative size. A negative size throws IllegalArgumentException instead of returning a
    // message.
    @JvmStatic
    fun positionIndexMessage(index: Int, size: Int, desc: String): String {
      if (index < 0) {
        return J1.b_2.m("%s (%s) must not be negative", desc, index)
      }
      if (size < 0) {
        throw IllegalArgumentException(StringBuilder(26).append("negative size: ").append(size).toString())
      }
      return J1.b_2.m("%s (%s) must not be greater than size (%s)", desc, index, size)
    }

    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
      // Valid element indexes run from 0 up to size - 1: size 3 accepts 0, 1 and 2.
      if (index >= 0 && index < size) {
        return
      }
      val message: String
      if (index >= 0) {
        // A negative size is only reported when the index is non-negative; a negative index is
        // reported first.
        if (size < 0) {
          val sizeMessage = StringBuilder(26).append("negative size: ").append(size).toString()
          throw IllegalArgumentException(sizeMessage)
        }
        message = J1.b_2.m("%s (%s) must be less than size (%s)", "index", index, size)
      } else {
        message = J1.b_2.m("%s (%s) must not be negative", "index", index)
      }
      throw IndexOutOfBoundsException(message)
    }

    @JvmStatic
    fun ensureNotNull(value: Any?, message: String?) {
      if (value == null) {
        throw NullPointerException(message)
      }
    }

    @JvmStatic
    fun checkPositionIndex(index: Int, size: Int) {
      // Position indexes may equal size: size 3 accepts 0 through 3.
      if (index < 0 || index > size) {
        throw IndexOutOfBoundsException(positionIndexMessage(index, size, "index"))
      }
    }

    @JvmStatic
    fun checkPositionIndexes(start: Int, end: Int, size: Int) {
      // Requires 0 ≤ start ≤ end ≤ size, so start == end (empty) passes. The message blames a bad
      // start first, then a bad end, and only then end < start.
      if (start < 0 || end < start || end > size) {
        throw IndexOutOfBoundsException(
          if (start >= 0 && start <= size) {
            if (end >= 0 && end <= size) {
              J1.b_2.m("end index (%s) must not be less than start index (%s)", end, start)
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
    fun createEmojiFontConfig(context: Context): S.s_2? {
      val helper: N2.e_2 = if (Build.VERSION.SDK_INT >= 28) S.c_2(10) else N2.e_2(10)
      val packageManager = context.packageManager
      H.d_2.c(packageManager, "Package manager required to locate emoji font provider")
      val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
      var providerInfo: ProviderInfo? = null
      // The first provider from a system app is used; later matches are ignored.
      for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
        val info = resolveInfo.providerInfo ?: continue
        val applicationInfo = info.applicationInfo
        // Only providers from system apps are accepted
        if (applicationInfo != null && (applicationInfo.flags and 1) == 1) {
          providerInfo = info
          break
        }
      }
      val fontRequest: F.c_2?
      if (providerInfo != null) {
        fontRequest = try {
          val authority = providerInfo.authority
          val packageName = providerInfo.packageName
          val signatures = helper.i(packageManager, packageName)
          val certificates = ArrayList<ByteArray>()
          // All signatures of the provider package form a single certificate set.
          for (signature in signatures) {
            certificates.add(signature.toByteArray())
          }
          val certificateSets = Collections.singletonList(certificates)
          F.c_2(authority, packageName, "emojicompat-emoji-font", certificateSets)
        } catch (e: PackageManager.NameNotFoundException) {
          Log.wtf("emoji2.text.DefaultEmojiConfig", e)
          null
        }
      } else {
        fontRequest = null
      }
      // Null when no system provider exists or its package lookup failed.
      return if (fontRequest != null) S.s_2(S.r_2(context, fontRequest)) else null
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
      // Adding 0.5 rounds positive results to the nearest pixel: 94 dp at density 2.75 is 258.5,
      // and 259.0 truncates to 259. Negative values truncate toward zero instead.
      return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun getEdgeEffectDistance(effect: EdgeEffect): Float {
      // Below API 31 the distance always reads 0.
      if (Build.VERSION.SDK_INT >= 31) {
        return N.e_2.b(effect)
      }
      return 0.0f
    }

    @JvmStatic
    fun createSmallNotificationViews(context: Context, title: String): RemoteViews {
      val views = RemoteViews(context.packageName, R.layout.notice_info_small)
      // Small layout: square corners, logo sized 94 × 64 dp.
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
      bindTitleViews(
        context, views, title, dpToPx(context, 12.0f), dpToPx(context, 12.0f),
        getScreenWidth(context), dpToPx(context, 180.0f)
      )
      return views
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
      // "window" is the window service name; the result is the default display width in pixels.
      val windowManager = context.getSystemService("window") as WindowManager
      val metrics = DisplayMetrics()
      windowManager.defaultDisplay.getMetrics(metrics)
      return metrics.widthPixels
    }

    @JvmStatic
    fun createNormalNotificationViewsV31(context: Context, title: String): RemoteViews {
      val views = RemoteViews(context.packageName, R.layout.notice_info_normal_31)
      bindTitleViews(
        context, views, title, dpToPx(context, 12.0f), dpToPx(context, 12.0f),
        getScreenWidth(context) - dpToPx(context, 60.0f), dpToPx(context, 180.0f)
      )
      views.setTextViewText(R.id.title_title, title)
      return views
    }

    @JvmStatic
    fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
      // From API 31 the platform returns the distance it consumed; the older path reports the full
      // delta as consumed.
      if (Build.VERSION.SDK_INT >= 31) {
        return N.e_2.c(effect, deltaDistance, displacement)
      }
      N.d_2.a(effect, deltaDistance, displacement)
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
      // If decoding fails, the title is still set but the image view keeps its old content.
      if (bitmap != null && !bitmap.isRecycled) {
        val matrix = Matrix()
        val width = targetWidth.toFloat()
        // Width and height are scaled separately, so the aspect ratio is not kept: a 200 × 100
        // logo drawn at 300 × 180 scales by 1.5 and 1.8.
        val scaleX = width / bitmap.width
        val height = targetHeight.toFloat()
        matrix.setScale(scaleX, height / bitmap.height)
        // The target width and height must be positive, or createBitmap throws
        // IllegalArgumentException.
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
        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so the first
        // four values round the top corners and the last four the bottom.
        val radii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        val path = Path()
        path.addRoundRect(bounds, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
        views.setImageViewBitmap(R.id.title_image, output)
      }
    }
  }
}
