/*
 * The flag is a shared Ref, so its holder outside can see when values began to pass; once it is
 * set, the predicate is no longer called. Example: with x < 3, upstream values 1, 2, 5, 1 emit 5
 * and 1.
 */
package flowsupport

import flow.DataCollector
import kotlin.jvm.internal.Ref
import lang.SuspendTransform

// Drop-while: drops values while the predicate is true; the flag records that a value has passed.
class FlagCollector(private val flag: Ref.BooleanRef, private val downstream: DataCollector, private val predicate: SuspendTransform) : DataCollector {
    override suspend fun emit(value: Any?) {
        if (!flag.element && predicate.invoke(value) as Boolean) return
        flag.element = true
        downstream.emit(value)
    }
}
