/*
 * Receives a decoded message together with the dispatcher used to answer it.
 */
package messaging;

public interface ChannelHandler {
    void onMessage(Object message, app.channel.MessageDispatcher reply);
}
