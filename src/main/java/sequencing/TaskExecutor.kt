/*
 * Holds a task's run state in an atomic reference, so state changes can use compareAndSet, and
 * also serves as an Executor delegating to executor.
 */
package sequencing

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

// The run state of one chained task; as an Executor it starts the task on executor.
class TaskExecutor(state: RunState) : AtomicReference<RunState>(state), Executor {
    var executor: Executor? = null
    var owner: Any? = null

    /**
     * executor must be set before the first execute, or the !! throws.
     */
    override fun execute(command: Runnable) = executor!!.execute(command)
}
