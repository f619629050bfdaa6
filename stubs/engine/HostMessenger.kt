// Stand-in for the Flutter engine's binary messenger, playing the Dart side of the channels.
package engine

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import plugin.BinaryHandler
import plugin.JsonCallCodec
import plugin.MethodCallData
import plugin.PayloadCodec

class HostMessenger : Messenger {
    private val handlers = ConcurrentHashMap<String, BinaryHandler>()

    override fun setMessageHandler(channel: String, handler: BinaryHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    // Delivers the message and waits for the reply, which may come later from another thread.
    fun send(channel: String, message: ByteBuffer?): ByteBuffer? {
        val handler = handlers[channel] ?: return null
        val replied = CountDownLatch(1)
        var received: ByteBuffer? = null
        handler.onMessage(message ?: ByteBuffer.allocate(0), object : ReplySink {
            override fun send(reply: ByteBuffer?) {
                received = reply
                replied.countDown()
            }
        })
        check(replied.await(10, TimeUnit.SECONDS)) { "No reply on $channel" }
        return received
    }

    // A basic message channel: the message and the reply in the codec's plain form.
    fun sendMessage(channel: String, codec: PayloadCodec, message: Any?): Any? = codec.decode(send(channel, codec.encode(message)))

    // A method call: the success value, an ErrorReply, or NotImplemented for an empty reply.
    fun invokeMethod(channel: String, codec: PayloadCodec, method: String, args: Any?): Any? {
        val reply = send(channel, codec.encodeMethodCall(MethodCallData(method, args))) ?: return NotImplemented
        if (codec is JsonCallCodec) {
            val envelope = codec.decode(reply) as JSONArray
            fun at(i: Int) = if (envelope.isNull(i)) null else envelope.get(i)
            return if (envelope.length() == 1) at(0) else ErrorReply(at(0), at(1), at(2))
        }
        return if (reply.get().toInt() == 0) codec.decode(reply) else ErrorReply(codec.decode(reply), codec.decode(reply), codec.decode(reply))
    }
}

data class ErrorReply(val code: Any?, val message: Any?, val details: Any?)

data object NotImplemented
