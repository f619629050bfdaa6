/*
 * A future cancelled at construction, without interruption; SHARED is one such instance.
 */
package sequencing

import com.google.common.util.concurrent.AbstractFuture

class CancelledFuture : AbstractFuture<Any?>() {
    init {
        cancel(false)
    }

    companion object {
        val SHARED: CancelledFuture? = CancelledFuture()
    }
}
