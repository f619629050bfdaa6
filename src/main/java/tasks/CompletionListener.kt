/*
 * Listens on both the output future and the task. It cancels the task only if it never started,
 * and once the task is done it makes the settable follow the previous future.
 */
package tasks

import com.google.common.util.concurrent.ListenableFuture
import sequencing.ListenableTask
import sequencing.RunState
import sequencing.SettableResult
import sequencing.TaskExecutor

/**
 * Runs when the output or the task completes (so more than once). An output cancelled before the
 * task started cancels the task; once the task is done, the next task's settable follows previous.
 */
class CompletionListener(
    private val task: ListenableTask,
    private val settable: SettableResult,
    private val previous: ListenableFuture<*>,
    private val output: ListenableFuture<*>,
    private val taskExecutor: TaskExecutor,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : Runnable {
    override fun run() {
        // compareAndSet from NOT_RUN lets cancellation win only before the task starts; a STARTED
        // state skips the cancel.
        if (output.isCancelled && taskExecutor.compareAndSet(RunState.NOT_RUN, RunState.CANCELLED)) {
            task.cancel(false)
        }
        // This can run more than once, but setFuture on an already set future returns false, so
        // later runs change nothing.
        if (task.isDone) settable.setFuture(previous)
    }
}
