/*
 * Starts asynchronous work and returns its future; TaskRunner calls it.
 */
package sequencing

import com.google.common.util.concurrent.ListenableFuture

interface AsyncTask {
    fun call(): ListenableFuture<*>
}
