/*
 * Builds the Bundle for an app event request, holding the event name and app id, plus, for custom
 * app events, a JSON array of event names filtered by app settings. Both methods return null
 * instead of throwing, passing any Throwable to H1.a_2.a, and also return null when H1.a_2.b
 * returns true.
 */
package app.appevents

import android.os.Bundle
import com.facebook.appevents.e_2
import com.facebook.internal.x_2
import org.json.JSONArray

object EventBundleBuilder {
  @JvmStatic
  fun createEventBundle(
    eventType: z1.c_2,
    applicationId: String,
    appEvents: List<e_2>,
  ): Bundle? {
    if (H1.a_2.b(EventBundleBuilder::class.java)) {
      return null
    }
    try {
      val bundle = Bundle()
      bundle.putString("event", eventType.n)
      bundle.putString("app_id", applicationId)
      if (z1.c_2.CUSTOM_APP_EVENTS == eventType) {
        val customEventsJson = buildCustomEventsJson(
            applicationId,
            appEvents
          )
        // A null array makes the !! throw, which the catch turns into a null result; an empty
        // array also gives null rather than a bundle with empty custom events.
        if (customEventsJson!!.length() == 0) {
          return null
        }
        bundle.putString("custom_events", customEventsJson.toString())
      }
      return bundle
    } catch (e: Throwable) {
      H1.a_2.a(EventBundleBuilder::class.java, e)
      return null
    }
  }

  fun buildCustomEventsJson(applicationId: String, appEvents: List<e_2>): JSONArray? {
    if (H1.a_2.b(this)) {
      return null
    }
    try {
      val eventsJsonArray = JSONArray()
      val events = appEvents.toMutableList()
      q1.b_2.b(events)
      var includeImplicitEvents = false
      if (!H1.a_2.b(this)) {
        try {
          val appSettings = x_2.k(
              applicationId,
              false
            )
          if (appSettings != null) {
            includeImplicitEvents = appSettings.a
          }
        } catch (e: Throwable) {
          H1.a_2.a(this, e)
        }
      }
      for (event in events) {
        // The condition reduces to !event.v || includeImplicitEvents: events with v false are
        // always kept, those with v true only when appSettings.a was true.
        if (!event.v || event.v && includeImplicitEvents) {
          eventsJsonArray.put(event.n)
        }
      }
      return eventsJsonArray
    } catch (e: Throwable) {
      H1.a_2.a(this, e)
      return null
    }
  }
}
