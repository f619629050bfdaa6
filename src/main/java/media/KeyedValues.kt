/*
 * Wraps a map; as a data class, equality follows the map's contents.
 */
package media

data class KeyedValues(val map: Map<*, *>) {
    companion object {
        val EMPTY = KeyedValues(emptyMap<Any?, Any?>())
    }
}
