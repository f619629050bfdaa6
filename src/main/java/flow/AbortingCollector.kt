/*
 * Example: with the predicate x < 3 and upstream values 1, 2, 5, 1, it passes 1 and 2, then throws
 * at 5, which is never forwarded.
 */
package flow

import flowsupport.AbortFlowException
import functions.SuspendPredicate

// Take-while: passes values while the predicate holds, then aborts the upstream.
class AbortingCollector(private val predicate: SuspendPredicate, private val downstream: DataCollector) : DataCollector {
    override suspend fun emit(value: Any?) {
        if (!predicate.invoke(value)) throw AbortFlowException(this)
        downstream.emit(value)
    }
}
