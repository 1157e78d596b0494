/*
 * Checks that BinderConnection's connectedLatch, which starts at one, is released both by a real
 * bind and by a null binding, and that the binder it keeps is the one delivered.
 */
package app.appevents

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Looper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BinderConnectionTest {
    @Test
    fun latchOpensOnceTheServiceBindsOrBindsToNull() {
        val app = RuntimeEnvironment.getApplication()
        val name = ComponentName(app, "remote.Service")
        val binder = Binder()
        // Registers the binder Robolectric hands back when this component is bound.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder)
        val connection = BinderConnection()
        assertEquals(1L, connection.connectedLatch.count)
        app.bindService(Intent().setComponent(name), connection, Context.BIND_AUTO_CREATE)
        // The connection callback is posted to the main looper, so the looper must be idled before
        // the latch can open.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(connection.connectedLatch.await(1, TimeUnit.SECONDS))
        assertSame(binder, connection.binder)
        connection.onServiceDisconnected(name)
        // Disconnection leaves the last binder in place rather than clearing it.
        assertSame(binder, connection.binder)

        val nullBinding = BinderConnection()
        nullBinding.onNullBinding(name)
        assertEquals(0L, nullBinding.connectedLatch.count)
        assertNull(nullBinding.binder)
    }
}
