/*
 * EMPTY is a future that has already succeeded with a null value.
 */
package sequencing

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

object CompletedFuture {
    val EMPTY: ListenableFuture<Any?> = Futures.immediateFuture(null)
}
