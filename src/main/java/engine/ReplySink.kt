/*
 * Sends one reply buffer back; the buffer may be null.
 */
package engine

import java.nio.ByteBuffer

interface ReplySink {
    fun send(reply: ByteBuffer?)
}
