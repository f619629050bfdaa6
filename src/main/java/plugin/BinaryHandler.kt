/*
 * Handles a raw message buffer, answers through the reply sink, and may throw.
 */
package plugin

import engine.ReplySink
import java.nio.ByteBuffer

interface BinaryHandler {
    @Throws(Exception::class)
    fun onMessage(buffer: ByteBuffer, reply: ReplySink)
}
