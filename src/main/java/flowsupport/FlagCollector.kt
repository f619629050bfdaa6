package flowsupport

import flow.DataCollector
import kotlin.jvm.internal.Ref
import lang.SuspendTransform

// Drop-while: drops values while fn is true; the flag remembers the first value that passed.
class FlagCollector(private val flag: Ref.BooleanRef, private val downstream: DataCollector, private val fn: SuspendTransform) : DataCollector {
    override suspend fun emit(value: Any?) {
        if (!flag.element && fn.invoke(value) as Boolean) return
        flag.element = true
        downstream.emit(value)
    }
}
