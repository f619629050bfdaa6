/*
 * A suspending transform of one value; FlagCollector casts its result to Boolean.
 */
package lang

interface SuspendTransform {
    suspend fun invoke(value: Any?): Any?
}
