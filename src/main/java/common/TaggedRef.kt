/*
 * target starts null and can be reassigned freely; onMethodCall answers every call, whatever its
 * method, as not implemented.
 */
package common

import plugin.CallHandler
import plugin.CallResult
import plugin.MethodCallData

// A settable reference; as the platform_views handler it has no calls.
class TaggedRef(owner: Any?, kind: Int) : CallHandler {
    var target: Any? = null

    override fun onMethodCall(call: MethodCallData, result: CallResult) = result.notImplemented()
}
