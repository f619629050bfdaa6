/*
 * Runs one Firestore instance operation, chosen by kind, when run() is called. The work is
 * captured in the constructor and handed to callback.answer, and every kind answers null.
 */
package runners;

import firestore.Firestore;
import messages.ChannelReplyCallback;
import messages.ChannelRequestHandle;
import messages.FirestoreInstance;

// Kind 13: clear persistence, 18: disable network, 14: enable network, 15: terminate, 19: wait for pending writes
// (arg is the request); 17: set logging (arg is the Boolean).
public final class SimpleTask implements Runnable {
    private final Runnable work;

    public SimpleTask(int kind, Object arg, ChannelReplyCallback callback) {
        work = () -> callback.answer(() -> {
            // Kind 17 is checked first because its argument is a Boolean, which the request cast
            // below would reject.
            if (kind == 17) {
                Firestore.loggingEnabled = (Boolean) arg;
                return null;
            }
            // The lookup replaces a terminated instance, so any kind sent after 15 works on a
            // fresh instance.
            Firestore firestore = FirestoreInstance.get((ChannelRequestHandle) arg);
            switch (kind) {
                case 13 -> firestore.clearPersistence();
                case 18 -> firestore.setNetworkEnabled(false);
                case 14 -> firestore.setNetworkEnabled(true);
                case 15 -> firestore.terminate();
                // Any kind not matched above, not only 19, waits for pending writes.
                default -> firestore.waitForPendingWrites();
            }
            return null;
        });
    }

    @Override
    public void run() {
        work.run();
    }
}
