/*
 * Binds a call handler to a named channel on the messenger by wrapping it in a MessageDispatcher
 * that also holds this bridge, so replies can reach its codec.
 */
package plugin

import app.channel.MessageDispatcher
import engine.Messenger

// A named method channel: its handler is bound through the method-call branch of MessageDispatcher.
class MethodChannelBridge(private val messenger: Messenger, val name: String, val codec: PayloadCodec, taskQueue: Any?) {
    fun setHandler(handler: CallHandler?) {
        // A null handler passes null to setMessageHandler instead of a dispatcher.
        messenger.setMessageHandler(name, handler?.let { MessageDispatcher(20, it, this) })
    }
}
