/*
 * Wraps a future so that cancelling the wrapper stays local, while its result still follows the
 * source.
 */
package sequencing

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

object FutureUtils {
    // Cancelling the returned future does not cancel the given one.
    fun shield(future: ListenableFuture<Any?>): ListenableFuture<Any?> = Futures.nonCancellationPropagating(future)
}
