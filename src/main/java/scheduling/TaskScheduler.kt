/*
 * Holds two clocks, a config, an event store and a value source, all fixed at construction.
 */
package scheduling

import clock.TimeSource
import format.MonotonicSource
import provide.ValueSource

class TaskScheduler(
    val clock: TimeSource,
    val secondaryClock: MonotonicSource,
    val config: StoreConfig,
    val store: EventStore,
    val storeSource: ValueSource
)
