/*
 * Implements CallResult by encoding each outcome with the codec of the dispatcher's bridge and
 * sending the bytes to the reply sink.
 */
package platform

import app.channel.MessageDispatcher
import engine.ReplySink
import plugin.CallResult
import plugin.MethodChannelBridge

// Answers a method call with the envelope of the dispatcher's channel codec.
class ReplyResult(kind: Int, private val dispatcher: MessageDispatcher, private val reply: ReplySink) : CallResult {
    /**
     * Read on every call by casting dispatcher.second to MethodChannelBridge, which throws if it
     * holds anything else.
     */
    private val codec get() = (dispatcher.second as MethodChannelBridge).codec

    override fun success(result: Any?) = reply.send(codec.encodeSuccess(result))

    override fun error(code: String, message: String?, details: Any?) =
        reply.send(codec.encodeErrorEnvelope(code, message, details))

    /**
     * Not-implemented sends a null reply, not an envelope.
     */
    override fun notImplemented() = reply.send(null)
}
