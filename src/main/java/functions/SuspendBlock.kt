/*
 * A suspending action that is given a collector to work with.
 */
package functions

import flow.DataCollector

interface SuspendBlock {
    suspend fun invoke(collector: DataCollector)
}
