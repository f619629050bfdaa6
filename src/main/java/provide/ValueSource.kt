/*
 * Supplies a value on demand; the result may be null.
 */
package provide

interface ValueSource {
    fun get(): Any?
}
