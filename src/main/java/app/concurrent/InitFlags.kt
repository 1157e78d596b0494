package app.concurrent

import java.util.concurrent.atomic.AtomicBoolean

object InitFlags {
    private val tag: String = InitFlags::class.java.toString()

    /**
     * The pool is only created when executor is first read.
     */
    private val executor by lazy(ExecutorFactory)

    val initialized: AtomicBoolean = AtomicBoolean(false)

}
