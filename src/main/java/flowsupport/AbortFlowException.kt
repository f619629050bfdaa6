/*
 * Returning this from fillInStackTrace skips capturing a stack, so throwing it to stop a flow
 * stays cheap.
 */
package flowsupport

import java.util.concurrent.CancellationException

// Stops a flow early; owner is the collector that raised it.
class AbortFlowException(val owner: Any) : CancellationException("Flow was aborted") {
    override fun fillInStackTrace(): Throwable = this
}
