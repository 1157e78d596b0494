/*
 * Holds a shared thread pool and a single-thread scheduler, both built once when the class loads.
 * submit hands a task to the pool and runs it on the calling thread if submission throws.
 */
package app.device;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TaskExecutor {
    public static final ThreadPoolExecutor executor;
    public static final ScheduledExecutorService scheduler;

    static {
        final int cpuCount = Runtime.getRuntime().availableProcessors();
        // With 4 processors this gives 5 core and 9 maximum threads. Tasks that arrive while the
        // core threads are busy wait in the unbounded queue.
        final ThreadPoolExecutor e = new ThreadPoolExecutor(
                cpuCount + 1, // 核心线程数
                (cpuCount * 2) + 1, // 最大线程数
                1, // 空闲线程存活时间 1 秒
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
        // Core threads also end after 1 second idle, so an idle pool holds no threads.
        e.allowCoreThreadTimeOut(true); // 允许核心线程超时
        executor = e;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public static Future submit(final Runnable r) {
        try {
            ExecutorService service = executor;
            Future future = null;
            try {
                future = service.submit(r);
            } catch (Throwable error) {
            }
            // 提交失败时在当前线程直接执行
            if (future == null) {
                r.run();
            }
            return future;
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return null;
    }
}
