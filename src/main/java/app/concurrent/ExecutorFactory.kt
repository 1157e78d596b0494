package app.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Used as a lazy initializer, so each invocation creates a new cached pool.
 */
object ExecutorFactory : () -> ExecutorService {
    // 创建缓存线程池
    override fun invoke(): ExecutorService = Executors.newCachedThreadPool()
}
