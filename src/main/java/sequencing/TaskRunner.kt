/*
 * Runs an AsyncTask and ties a ListenableTask to the future it returns.
 */
package sequencing

// Runs the callable and makes the task follow the future it returns.
class TaskRunner(private val task: ListenableTask, private val callable: AsyncTask) : Runnable {
    override fun run() {
        try {
            task.setFuture(callable.call())
        } catch (e: Exception) {
            // An exception from call() fails the task instead of escaping run().
            task.setException(e)
        }
    }
}
