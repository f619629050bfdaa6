/*
 * Wraps a collector and checks every emit before forwarding it; both checks throw
 * IllegalStateException, and release is one-way because nothing here resets the flag.
 */
package flowsupport

import flow.DataCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

// Accepts emits only from the coroutine context it was bound to, and only until released.
class ContextCheckedCollector(private val downstream: DataCollector, private val context: CoroutineContext) : DataCollector {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Emit after the block ended" }
        // Compares the whole coroutine context, so an emit from the same coroutine under a
        // different dispatcher or with an extra element also fails.
        check(coroutineContext == context) { "Emit from another coroutine context" }
        downstream.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
