package taskbridge

import com.google.android.gms.tasks.TaskCompletionSource

/** The completion source a task's outcome is relayed into (MultiAdapter.then). */
class TaskPair(@JvmField val completion: TaskCompletionSource<*>)
