/*
 * Keeps a public, growable list of strings that other code fills and reads (HeaderList copies it),
 * and answers every method call it receives, whatever the method, as not implemented.
 */
package bridge

import app.channel.MessageDispatcher
import plugin.CallHandler
import plugin.CallResult
import plugin.MethodCallData

// A list of strings; as the localization and platform_views_2 handler it has no calls.
class TaggedCallback(owner: MessageDispatcher, kind: Int) : CallHandler {
    val values = ArrayList<String>()

    override fun onMethodCall(call: MethodCallData, result: CallResult) = result.notImplemented()
}
