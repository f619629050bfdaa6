/*
 * A suspending yes-or-no test; AbortingCollector uses it to decide when to stop.
 */
package functions

interface SuspendPredicate {
    suspend fun invoke(value: Any?): Boolean
}
