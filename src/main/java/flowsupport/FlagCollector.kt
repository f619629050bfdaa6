package flowsupport

import flow.DataCollector
import kotlin.jvm.internal.o_2
import lang.SuspendTransform

// Drop-while: drops values while fn is true; the flag remembers the first value that passed.
class FlagCollector(private val flag: o_2, private val downstream: DataCollector, private val fn: SuspendTransform) : DataCollector {
    override suspend fun emit(value: Any?) {
        if (!flag.a && fn.invoke(value) as Boolean) return
        flag.a = true
        downstream.emit(value)
    }
}
