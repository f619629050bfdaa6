/*
 * Runs one document write or read, or an instance setting, chosen by kind, when run() is called.
 * The lambda captured in the constructor hands the result of call to callback.answer.
 */
package tasks;

import firestore.Firestore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import messages.ChannelPayload;
import messages.ChannelReplyCallback;
import messages.ChannelRequestHandle;
import messages.DocumentReference;
import messages.FirestoreInstance;

public final class PluginTask implements Runnable {
    private final Runnable work;

    public PluginTask(Object first, Object second, ChannelReplyCallback callback, int kind) {
        work = () -> callback.answer(() -> call(first, second, kind));
    }

    @Override
    public void run() {
        work.run();
    }

    // Kind 2: document get (document first), answered as {path, data}. 6: write batch of [op, document] pairs
    // (op "set", "update" or "delete"). 5: cache index request. 1: index configuration. 7, 3, 4: set, update, delete.
    private static Object call(Object first, Object second, int kind) throws Exception {
        // Kind 2 takes the document first and the request second, so it is handled before the
        // lookup below that casts first to a request.
        if (kind == 2) {
            String path = ((DocumentReference) first).path;
            return Firestore.snapshot(path, FirestoreInstance.get((ChannelRequestHandle) second).get(path, null));
        }
        Firestore firestore = FirestoreInstance.get((ChannelRequestHandle) first);
        switch (kind) {
            case 6 -> {
                List<Object[]> writes = new ArrayList<>();
                // Each pair holds the op at index 0 and the document at index 1, and all writes go
                // to one commit.
                for (Object pair : (List<?>) second) writes.add(write((String) ((List<?>) pair).get(0), (DocumentReference) ((List<?>) pair).get(1)));
                firestore.commit(writes);
            }
            case 5 -> firestore.persistentCacheIndexManager(((ChannelPayload) second).request);
            case 1 -> firestore.setIndexConfiguration((String) second);
            // Kind 7 maps to set and 3 to update; any other kind left unmatched, not only 4,
            // commits a delete.
            default -> firestore.commit(Collections.singletonList(write(kind == 7 ? "set" : kind == 3 ? "update" : "delete", (DocumentReference) second)));
        }
        return null;
    }

    private static Object[] write(String op, DocumentReference document) {
        // The array order is op, path, data, merge; a delete still carries the document's data and
        // merge.
        return new Object[]{op, document.path, document.data, document.merge};
    }
}
