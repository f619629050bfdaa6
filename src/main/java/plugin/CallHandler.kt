/*
 * Receives one decoded method call and answers it through the result.
 */
package plugin

interface CallHandler {
    fun onMethodCall(call: MethodCallData, result: CallResult)
}
