/*
 * Runs a piece of work and sends its outcome through the dispatcher once, whether the work returns
 * or throws an Exception.
 */
package messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

// Answers one channel message through its reply dispatcher: [result], or the error triple [code, message, details].
public final class ChannelReplyCallback {
    private final ArrayList<Object> reply;
    private final app.channel.MessageDispatcher dispatcher;

    // kind names the operation answered; the answer does not depend on it.
    public ChannelReplyCallback(ArrayList reply, app.channel.MessageDispatcher dispatcher, int kind) {
        this.reply = reply;
        this.dispatcher = dispatcher;
    }

    public void answer(Callable<Object> work) {
        try {
            // The caller's list is filled in place, so anything already in it stays ahead of the
            // answer.
            reply.add(work.call());
        } catch (Exception e) {
            // Any Exception becomes the code "firebase_firestore" with its message and null
            // details; an Error is not caught, and then no reply is sent.
            reply.addAll(Arrays.asList("firebase_firestore", e.getMessage(), null));
        }
        dispatcher.reply(reply);
    }
}
