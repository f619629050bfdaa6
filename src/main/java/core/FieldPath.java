/*
 * Splits a dotted name once, then walks the nested maps with those names on every lookup.
 */
package core;

import java.util.Map;

// A field's place in a document's data: "address.city" names the nested maps to walk.
public final class FieldPath {
    private final String[] names;

    private FieldPath(String[] names) {
        this.names = names;
    }

    public static FieldPath fromDotted(String dotted) {
        // split drops trailing empty parts, so "a.b." gives the names a and b.
        return new FieldPath(dotted.split("\\."));
    }

    // The value here in data, or null when it is missing.
    public Object valueIn(Map<String, Object> data) {
        Object value = data;
        // Once a step meets a non-map or a missing key, the value stays null, so "a.b" on {a: 5}
        // gives null.
        for (String name : names) value = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        return value;
    }
}
