/*
 * Holds one document's path, field map and merge flag. toList and fromList use that same
 * positional order, which the binary codec relies on.
 */
package messages;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

// A document for set, update, get and delete: its path, the fields to write, and whether a set merges them.
public final class DocumentReference {
    public final String path;
    public final Map<String, Object> data;
    /**
     * merge is a boxed Boolean, so it may be null, and fromList keeps it as given.
     */
    public final Boolean merge;

    public DocumentReference(String path, Map<String, Object> data, Boolean merge) {
        this.path = path;
        this.data = data;
        this.merge = merge;
    }

    public List<Object> toList() {
        return Arrays.asList(path, data, merge);
    }

    public static DocumentReference fromList(List<Object> list) {
        // Index 0 must be a String and index 1 a map, or the casts throw ClassCastException.
        return new DocumentReference((String) list.get(0), (Map<String, Object>) list.get(1), (Boolean) list.get(2));
    }
}
