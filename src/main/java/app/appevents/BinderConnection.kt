/*
 * Holds the result of a service bind so a caller can block until it arrives: both connect
 * callbacks release a one-shot latch that a waiting thread can await.
 */
package app.appevents

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CountDownLatch

class BinderConnection : ServiceConnection {
  /**
   * Stays null after a null binding, so a thread released by the latch must check it;
   * disconnection changes neither field.
   */
  @JvmField
  var binder: IBinder? = null

  // Released once the service connects or binds to null
  @JvmField
  val connectedLatch = CountDownLatch(1)

  override fun onNullBinding(name: ComponentName) {
    connectedLatch.countDown()
  }

  override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
    binder = serviceBinder
    connectedLatch.countDown()
  }

  override fun onServiceDisconnected(name: ComponentName) {}
}
