/*
 * Example: ["Accept", "text/html"] keeps the name at index 0 and the value at index 1; copyOf
 * rejects null entries.
 */
package http

import bridge.TaggedCallback

// The request headers: an immutable copy of the builder's flat name, value pairs.
class HeaderList(parts: TaggedCallback) {
    val namesAndValues: List<String> = java.util.List.copyOf(parts.values)
}
