/*
 * Receives one reply value, which may be null.
 */
package plugin

interface ReplyCallback {
    fun reply(o: Any?)
}
