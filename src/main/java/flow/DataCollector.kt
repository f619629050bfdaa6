/*
 * Receives each emitted value in turn; emit may suspend.
 */
package flow

interface DataCollector {
    suspend fun emit(value: Any?)
}
