// Stand-in for the Firestore SDK (a FirebaseFirestore instance) and its backend, all in memory.
package firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

// Per app, the backend and the local cache (documents, bundle-loaded named queries) outlive an instance. Writes reach
// the backend at once, so none is ever pending. Source "cache" reads the cache, "server" needs the network, any other
// reads the server while online, else the cache. Server reads refresh the cache.
public final class Firestore {
    private static final Map<String, Map<String, Map<String, Object>>> BACKENDS = new HashMap<>(), CACHES = new HashMap<>();
    private static final Map<String, Map<String, String>> NAMED_QUERIES = new HashMap<>();
    public static volatile boolean loggingEnabled;

    private final Map<String, Map<String, Object>> backend, cache;
    private final Map<String, String> namedQueries;
    private boolean started, network = true;
    public volatile boolean terminated;
    public boolean indexAutoCreation;
    public JSONObject indexConfiguration;

    public Firestore(String app) {
        synchronized (BACKENDS) {
            backend = BACKENDS.computeIfAbsent(app, k -> new TreeMap<>());
            cache = CACHES.computeIfAbsent(app, k -> new TreeMap<>());
            namedQueries = NAMED_QUERIES.computeIfAbsent(app, k -> new HashMap<>());
        }
    }

    public static Map<String, Object> snapshot(String path, Map<String, Object> data) {
        Map<String, Object> snapshot = new LinkedHashMap<>();
        snapshot.put("path", path);
        snapshot.put("data", data);
        return snapshot;
    }

    // Every call but terminate and clearPersistence starts the instance; none works after terminate.
    private void use() {
        if (terminated) throw new IllegalStateException("The client has already been terminated.");
        started = true;
    }

    private Map<String, Map<String, Object>> documents(String source) {
        if ("cache".equals(source) || !network && !"server".equals(source)) return cache;
        // The Firestore SDK fails the returned task with a FirebaseFirestoreException of code
        // UNAVAILABLE here, whereas this stub throws IllegalStateException directly.
        if (!network) throw new IllegalStateException("Failed to get documents from server: the client is offline.");
        return backend;
    }

    // The document's data, or null when it does not exist.
    public synchronized Map<String, Object> get(String path, String source) {
        use();
        Map<String, Map<String, Object>> documents = documents(source);
        Map<String, Object> data = documents.get(path);
        if (documents == backend) store(cache, path, data);
        return data;
    }

    // The documents of the collection at path (for a group: of every collection with id path) as {path, data}, by path.
    public synchronized List<Map<String, Object>> scan(String path, boolean group, String source) {
        use();
        Map<String, Map<String, Object>> documents = documents(source);
        List<Map<String, Object>> found = new ArrayList<>();
        documents.forEach((documentPath, data) -> {
            String parent = documentPath.substring(0, documentPath.lastIndexOf('/'));
            if (group ? parent.substring(parent.lastIndexOf('/') + 1).equals(path) : parent.equals(path)) {
                found.add(snapshot(documentPath, data));
                if (documents == backend) cache.put(documentPath, data);
            }
        });
        return found;
    }

    // Applies all writes or none. A write is {"set" | "update" | "delete", path, data, merge}; an update needs the document.
    public synchronized void commit(List<Object[]> writes) {
        use();
        Map<String, Map<String, Object>> next = new HashMap<>();
        for (Object[] write : writes) {
            String op = (String) write[0], path = (String) write[1];
            if (!List.of("set", "update", "delete").contains(op) || path.split("/").length % 2 != 0) throw new IllegalArgumentException("Bad write: " + op + " " + path);
            Map<String, Object> old = next.containsKey(path) ? next.get(path) : backend.get(path), data = null;
            if (!op.equals("delete")) {
                // The Firestore SDK fails an update of a missing document with a
                // FirebaseFirestoreException of code NOT_FOUND, whereas this stub throws
                // IllegalStateException.
                if (op.equals("update") && old == null) throw new IllegalStateException("No document to update: " + path);
                data = new LinkedHashMap<>(old == null || op.equals("set") && !Boolean.TRUE.equals(write[3]) ? Map.of() : old);
                data.putAll((Map<String, Object>) write[2]);
            }
            next.put(path, data);
        }
        next.forEach((path, data) -> {
            store(backend, path, data);
            store(cache, path, data);
        });
    }

    private static void store(Map<String, Map<String, Object>> documents, String path, Map<String, Object> data) {
        if (data == null) documents.remove(path); else documents.put(path, data);
    }

    // Bundle documents go into the local cache only; named queries map a name to a collection path.
    public synchronized void loadBundle(Map<String, Map<String, Object>> documents, Map<String, String> queries) {
        use();
        cache.putAll(documents);
        namedQueries.putAll(queries);
    }

    public synchronized String namedQuery(String name) {
        use();
        return namedQueries.get(name);
    }

    // Allowed only before the instance starts or after it is terminated.
    public synchronized void clearPersistence() {
        // The Firestore SDK fails the task that clearPersistence returns with code
        // FAILED_PRECONDITION, whereas this stub throws at once.
        if (started && !terminated) throw new IllegalStateException("Persistence can only be cleared before the client starts or after it is terminated.");
        cache.clear();
        namedQueries.clear();
    }

    public synchronized void setNetworkEnabled(boolean enabled) {
        use();
        network = enabled;
    }

    public synchronized void terminate() {
        terminated = true;
    }

    public synchronized void waitForPendingWrites() {
        use();
    }

    public synchronized void setIndexConfiguration(String json) throws JSONException {
        use();
        indexConfiguration = new JSONObject(json);
    }

    public synchronized void persistentCacheIndexManager(String request) {
        use();
        switch (request) {
            case "enableIndexAutoCreation" -> indexAutoCreation = true;
            case "disableIndexAutoCreation" -> indexAutoCreation = false;
            case "deleteAllIndexes" -> indexConfiguration = null;
            default -> throw new IllegalArgumentException("Unknown index request: " + request);
        }
    }
}
