/*
 * Lists the event names counted as implicit purchases and decides whether implicit purchase
 * logging is enabled. The check returns true only when o_2.f and I_2.B both return false and the
 * service lookup stored in z1.e_2.b succeeds; any Throwable yields false.
 */
package app.appevents

import com.facebook.internal.I_2
import com.facebook.o_2

object PurchaseEventFilter {
  @JvmField
  val implicitPurchaseEvents: Set<String> = setOf(
    "fb_mobile_purchase",
    "StartTrial",
    "Subscribe"
  )

  @JvmStatic
  fun isImplicitPurchaseLoggingEnabled(): Boolean {
    val serviceWrapper = z1.e_2.a
    if (H1.a_2.b(PurchaseEventFilter::class.java)) {
      return false
    }
    try {
      var enabled = false
      if (!o_2.f(o_2.a()) && !I_2.B()) {
        var serviceAvailable: Boolean
        if (!H1.a_2.b(z1.e_2::class.java)) {
          try {
            // The availability check result is cached after the first lookup
            if (z1.e_2.b == null) {
              z1.e_2.b = serviceWrapper.a(o_2.a()) != null
            }
            serviceAvailable = z1.e_2.b ?: false
          } catch (e: Throwable) {
            H1.a_2.a(z1.e_2::class.java, e)
            serviceAvailable = false
          }
        } else {
          serviceAvailable = false
        }
        if (serviceAvailable) {
          enabled = true
        }
      }
      return enabled
    } catch (e: Throwable) {
      H1.a_2.a(PurchaseEventFilter::class.java, e)
      return false
    }
  }
}
