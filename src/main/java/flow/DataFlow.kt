/*
 * collect suspends while the flow delivers values to the collector's emit.
 */
package flow

interface DataFlow {
    suspend fun collect(collector: DataCollector)
}
