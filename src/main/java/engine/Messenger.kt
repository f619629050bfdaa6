/*
 * Registers a binary handler for a named channel; the handler parameter is nullable.
 */
package engine

import plugin.BinaryHandler

interface Messenger {
    fun setMessageHandler(channel: String, handler: BinaryHandler?)
}
