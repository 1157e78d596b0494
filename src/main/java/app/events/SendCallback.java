package app.events;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.analytics.TrackingUtils;
import app.batch.EventBatch;
import app.device.TaskExecutor;

/**
 * The outcome of one upload. mode 0 (EventManager, EventBatch): a batch of stored rows, handled
 * by ActionTask mode 0. mode 1 (SendTask, SendTask): one event sent at once; a failure is tried
 * again, at most three more times, 1 to 5 s later.
 */
public final class SendCallback {
    public final int mode;
    public final Object first;
    public final Object second;

    public SendCallback(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    public void onResult(boolean success) {
        if (mode == 0) {
            EventManager em = (EventManager) first;
            em.executor.execute(new ActionTask(em, (EventBatch) second, success, 0));
            return;
        }
        SendTask task = (SendTask) first;
        EventManager em = task.owner;
        if (success) {
            // After the ExecutorTask that stored the same event, which was submitted earlier.
            em.executor.execute(() -> {
                task.source.recordSent(true);
                em.pendingTasks.remove(task.key, task.pending);
            });
            return;
        }
        task.source.recordSent(false);
        if (task.attempts < 3 && !(task.pending != null && task.pending.isCancelled())) {
            task.attempts++;
            Future<?> next = TaskExecutor.scheduler.schedule(task, TrackingUtils.random.nextInt(4000) + 1000, TimeUnit.MILLISECONDS);
            Future<?> previous = task.pending;
            task.pending = next;
            if (previous != null) em.pendingTasks.replace(task.key, previous, next);
        } else if (task.pending != null) {
            em.pendingTasks.remove(task.key, task.pending);
        }
    }
}
