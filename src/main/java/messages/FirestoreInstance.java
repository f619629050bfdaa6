/*
 * Caches one Firestore per app name in a static map. Every task class resolves its instance here,
 * so later requests under the same name share state.
 */
package messages;

import com.google.firebase.firestore.FirestoreRegistrar;
import firestore.Firestore;
import java.util.HashMap;
import java.util.Map;

// The Firestore plug-in. Each app name has one Firestore instance; a terminated one is replaced on the next request.
public final class FirestoreInstance {
    private static final Map<String, Firestore> INSTANCES = new HashMap<>();

    /**
     * Synchronized on the class because the HashMap is shared and creation must happen once for
     * each name.
     */
    public static synchronized Firestore get(ChannelRequestHandle request) {
        Firestore instance = INSTANCES.get(request.appName);
        // After terminate, the next request under that name gets a fresh instance; the tests then
        // expect clearPersistence to succeed.
        if (instance == null || instance.terminated) {
            instance = (Firestore) FirestoreRegistrar.create(() -> request.appName);
            INSTANCES.put(request.appName, instance);
        }
        return instance;
    }
}
