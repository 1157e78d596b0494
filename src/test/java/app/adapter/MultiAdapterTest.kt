/*
 * Exercises MultiAdapter, whose behaviour depends on the object and type number it is built with.
 * The tests run under Robolectric, so Android classes, the main looper and WebView are available.
 * Each test builds adapters for one group of roles and checks what they produce: settings parsing,
 * JSON encoding and validation, gaming dialog targets, task relays, web messages, content info,
 * menu callbacks, flows, a main-thread handler and job release. A direct executor and a reflective
 * recorder proxy keep callbacks synchronous, so their order can be asserted.
 */
package app.adapter

import android.app.Activity
import android.content.ClipData
import android.os.Handler
import android.os.Looper
import android.view.ContentInfo
import android.view.Window
import android.webkit.WebView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.internal.JavaScriptReplyProxyImpl
import androidx.webkit.internal.WebMessagePortImpl
import appcompat.CompatDelegate
import appcompat.ToolbarActionBarImpl
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.encoders.json.JsonDataEncoderBuilder
import com.google.gson.JsonParser
import com.talrarel.mahjong.puzzle.tower.CurrentTimeProvider
import holders.MenuCallbacks
import holders.ValueHolder
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import jobs.BackgroundJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiAdapterTest {
    /**
     * Continuations run on the calling thread, so a relayed result is set before the next
     * assertion reads it.
     */
    private val direct = Executor { it.run() }

    /** A proxy of [type] that records the names of the methods called and answers true. */
    private fun <T> recorder(type: Class<T>, calls: MutableList<String>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, _ ->
            calls += m.name
            // Boolean methods answer true so menu callbacks see the event as handled. Other
            // methods get null, which fits void and reference returns, but a method returning
            // another primitive type would throw when called.
            if (m.returnType == Boolean::class.javaPrimitiveType) true else null
        })

    @Test
    fun settingsParsingRunsOnTheTimeProvidersClock() {
        // The clock always returns 1000 ms, so expiry is predictable: a cache_duration of 10 s
        // gives 1000 + 10000 = 11000.
        val adapter = MultiAdapter(CurrentTimeProvider { 1_000L }, 0)
        val v3 = adapter.parseSettings(JSONObject("""{"settings_version":3,"cache_duration":10,
            "session":{"max_custom_exception_events":3},"features":{"collect_anrs":true}}"""))
        assertEquals(11_000L, v3.expiresAtMillis)
        assertEquals(3, v3.sessionData.maxCustomExceptionEvents)
        assertTrue(v3.featureFlags.collectReports && v3.featureFlags.collectAnrs)
        // No upload rate appears in the JSON, so 10.0 is the value the parser uses when it is
        // absent.
        assertEquals(10.0, v3.onDemandUploadRatePerMinute, 0.0)
        // An explicit expires_at is taken as it is instead of being computed from the clock.
        assertEquals(42L, adapter.parseSettings(JSONObject("""{"settings_version":3,"expires_at":42,"features":{}}""")).expiresAtMillis)
        val other = adapter.parseSettings(JSONObject("""{"settings_version":2}"""))
        // Any other version gets the default settings: 1000 + 3600000 gives 3601000, a one-hour
        // lifetime, with 8 custom exception events.
        assertEquals(3_601_000L, other.expiresAtMillis)
        assertEquals(8, other.sessionData.maxCustomExceptionEvents)
        try {
            // A version 3 object with neither expires_at nor features is rejected with a
            // JSONException instead of being defaulted.
            adapter.parseSettings(JSONObject("""{"settings_version":3}"""))
            fail()
        } catch (expected: JSONException) {
        }
    }

    @Test
    fun encodesAndValidatesJson() {
        val encoder = MultiAdapter(JsonDataEncoderBuilder().build(), 0)
        // A linked map keeps insertion order, so the encoded string can be compared exactly.
        assertEquals("""{"a":1,"b":["x",true]}""", encoder.encode(linkedMapOf("a" to 1, "b" to listOf("x", true))))
        // Type 27 is the array check ElementValidator uses. The cases show that an empty array is
        // invalid, a null element is accepted, and an empty array nested anywhere makes the whole
        // array invalid.
        val validator = MultiAdapter(27)
        fun valid(json: String) = validator.allValid(JsonParser.parseString(json).asJsonArray, 0, null)
        assertFalse(valid("[]"))
        assertTrue(valid("""[1, null, {"k": [2]}]"""))
        assertFalse(valid("""[1, {"k": []}, 2]"""))
    }

    @Test
    fun gamingActionsGoToTheGamingDialogHost() {
        // A gaming action such as context_choose goes to the gaming host with the Bundle as query
        // parameters. Share goes to a versioned dialog path, and the regex accepts any version
        // number.
        assertEquals("https://fb.gg/dialog/context_choose?a=b",
            MultiAdapter("context_choose", android.os.Bundle().apply { putString("a", "b") }).target.toString())
        assertTrue(MultiAdapter("share", null).target.toString().matches(Regex("https://m\\.facebook\\.com/v[0-9.]+/dialog/share")))
    }

    @Test
    fun relaysTaskOutcomes() {
        val done = TaskCompletionSource<Any?>()
        // A successful task's result is copied into the completion source given through TaskPair.
        Tasks.forResult<Any?>(5).continueWith(direct, MultiAdapter(taskbridge.TaskPair(done), 0))
        assertEquals(5, done.task.result)
        val failed = TaskCompletionSource<Any?>()
        val error = IllegalStateException("x")
        Tasks.forException<Any?>(error).continueWith(direct, MultiAdapter(taskbridge.TaskPair(failed), 0))
        // The failure is passed on as the same exception instance, not a wrapper.
        assertSame(error, failed.task.exception)
        val cancelled = TaskCompletionSource<Any?>()
        // A cancelled task makes then return null and leaves the completion source incomplete, so
        // anyone waiting on it keeps waiting.
        assertEquals(null, MultiAdapter(taskbridge.TaskPair(cancelled), 0).then(Tasks.forCanceled()))
        assertFalse(cancelled.task.isComplete)
        // Type 23 ignores the incoming task and returns what its Callable produces.
        val called = Tasks.forResult<Any?>(1).continueWith(direct, MultiAdapter(Callable { "called" }, 23))
        assertEquals("called", called.result)
    }

    @Test
    fun postsAWebMessageWithItsPortsToTheListener() {
        // The port, message and reply proxy are built as invocation handlers, the form in which
        // onPostMessage receives them.
        val port = BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(
            recorder(WebMessagePortBoundaryInterface::class.java, mutableListOf()))
        val message = BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(object : WebMessageBoundaryInterface {
            override fun getData() = "hello"
            override fun getPorts() = arrayOf(port)
            override fun getSupportedFeatures() = arrayOf<String>()
        })
        val reply = BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(object : JsReplyProxyBoundaryInterface {
            override fun postMessage(message: String) {}
            override fun getOrCreatePeer(create: Callable<Any>): Any = create.call()
        })
        var received: WebMessageCompat? = null
        val listener = WebViewCompat.WebMessageListener { _, msg, origin, isMainFrame, replyProxy ->
            assertEquals("https://a.test", origin.toString())
            assertTrue(isMainFrame && replyProxy is JavaScriptReplyProxyImpl)
            received = msg
        }
        val adapter = MultiAdapter(listener, 0)
        // The listener adapter advertises exactly one feature.
        assertEquals(listOf("WEB_MESSAGE_LISTENER"), adapter.supportedFeatures.toList())
        // The adapter turns the raw message into a WebMessageCompat, its ports into
        // WebMessagePortImpl and the reply into JavaScriptReplyProxyImpl before calling the
        // listener.
        adapter.onPostMessage(WebView(RuntimeEnvironment.getApplication()), message!!,
            android.net.Uri.parse("https://a.test"), true, reply!!)
        assertEquals("hello", received!!.data)
        assertTrue(received!!.ports!!.single() is WebMessagePortImpl)
    }

    @Test
    fun wrapsContentInfo() {
        val clip = ClipData.newPlainText("label", "text")
        val info = ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD)
            .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build()
        // The single-argument constructor wraps a platform ContentInfo and reads each field
        // straight from it.
        val adapter = MultiAdapter(info)
        assertSame(info, adapter.getWrapped())
        assertSame(clip, adapter.getClip())
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, adapter.getSource())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, adapter.getFlags())
        // toString embeds the wrapped ContentInfo's own text.
        assertEquals("ContentInfoCompat{$info}", adapter.toString())
    }

    @Test
    fun menuCallbacksReachWhatTheMenuViewsWereGiven() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val menu = MenuBuilder(activity)
        val item = menu.add("item")
        val calls = mutableListOf<String>()
        val windowCallback = recorder(Window.Callback::class.java, calls)
        // ToolbarActionBar (15): overflow closed, so the panel is prepared and opened
        val barCallback = MultiAdapter(ToolbarActionBarImpl(Toolbar(activity), windowCallback), 15)
        // With the overflow closed, the mode change prepares and opens the panel.
        // onMenuItemSelected returns false without touching the window callback, so only these two
        // calls are recorded.
        barCallback.onMenuModeChange(menu)
        assertFalse(barCallback.onMenuItemSelected(menu, item))
        assertEquals(listOf("onPreparePanel", "onMenuOpened"), calls)
        // the delegate's presenter callback (default type)
        activity.window.callback = windowCallback
        calls.clear()
        val presenterCallback = MultiAdapter(CompatDelegate(activity.window), 0)
        // onCloseMenu produces onPanelClosed, and onOpenSubMenu produces onMenuOpened and returns
        // true.
        presenterCallback.onCloseMenu(menu, true)
        assertTrue(presenterCallback.onOpenSubMenu(menu))
        assertEquals(listOf("onPanelClosed", "onMenuOpened"), calls)
        // ActionMenuView (17) and Toolbar (default) builder callbacks
        calls.clear()
        val builderCallback = recorder(MenuBuilder.Callback::class.java, calls)
        val clicks = ActionMenuView.OnMenuItemClickListener { calls += "click"; it === item }
        val menuViewCallback = MultiAdapter(MenuCallbacks(builderCallback, clicks), 17)
        // Type 17 sends item clicks to the click listener and mode changes to the builder
        // callback. With no listener, the default type sends item selection to the builder
        // callback, whose recorder answers true.
        assertTrue(menuViewCallback.onMenuItemSelected(menu, item))
        menuViewCallback.onMenuModeChange(menu)
        val toolbarCallback = MultiAdapter(MenuCallbacks(builderCallback, null), 0)
        assertTrue(toolbarCallback.onMenuItemSelected(menu, item))
        toolbarCallback.onMenuModeChange(menu)
        assertEquals(listOf("click", "onMenuModeChange", "onMenuItemSelected", "onMenuModeChange"), calls)
    }

    @Test
    fun streamsHandlerAndRelease() = runBlocking {
        // type 21 takes one value of its upstream; the default type reads a state flow
        assertEquals(listOf<Any?>(1), MultiAdapter(ValueHolder(flowOf(1, 2, 3)), 21).toList())
        val state = MultiAdapter(MutableStateFlow<Any?>("s"), 0)
        assertEquals("s", state.value)
        // A state-flow adapter used as upstream yields its current value once.
        assertEquals(listOf<Any?>("s"), MultiAdapter(ValueHolder(state), 21).toList())

        // Type 26 creates a Handler on the main looper. A posted task runs only after
        // Robolectric's paused main looper is idled.
        val handler = MultiAdapter(26).target as Handler
        assertSame(Looper.getMainLooper(), handler.looper)
        var ran = false
        handler.post { ran = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)

        val job = object : BackgroundJob() {
            override fun stop(force: Boolean) = throw IllegalStateException("stop")
        }
        BackgroundJob.running[job.javaClass.name] = job
        // release removes the job from the registry even though its stop throws, and that
        // exception does not reach the caller.
        MultiAdapter.release(job, true)
        assertFalse(BackgroundJob.running.containsKey(job.javaClass.name))
        // A null job is accepted without throwing.
        MultiAdapter.release(null, false)
    }
}
