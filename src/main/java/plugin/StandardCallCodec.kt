/*
 * Writes values as a one-byte type tag followed by big-endian data through DataOutputStream, and
 * reads them back recursively from a ByteBuffer. Lists and maps nest, and the message classes
 * travel as a tag of 128 or more wrapping their toList list. Method calls and envelopes are
 * sequences of such values.
 */
package plugin

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import messages.AggregateSpec
import messages.ChannelOptions
import messages.ChannelPayload
import messages.ChannelRequestHandle
import messages.DocumentReference
import messages.QueryAggregations
import messages.QueryOptions

// Binary values: a type tag, then the value (big-endian); a call is method then args, an envelope
// is 0 then the result, or 1 then code, message and details.
class StandardCallCodec : PayloadCodec {
    /**
     * A null message gives a null buffer rather than a lone tag 0, matching decode of a null
     * buffer.
     */
    override fun encode(message: Any?) = if (message == null) null else bytes { write(it, message) }

    override fun decode(message: ByteBuffer?) = if (message == null) null else read(message)

    override fun encodeMethodCall(call: MethodCallData) = bytes {
        write(it, call.method)
        write(it, call.arguments)
    }

    /**
     * Kotlin evaluates arguments left to right, so the first read is the method and the second is
     * the arguments.
     */
    override fun decodeMethodCall(message: ByteBuffer) = MethodCallData(read(message) as String, read(message))

    override fun encodeSuccess(result: Any?) = bytes {
        // A leading 0 marks success; encodeErrorEnvelope writes 1 before the code, message and
        // details.
        it.writeByte(0)
        write(it, result)
    }

    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) = bytes {
        it.writeByte(1)
        write(it, code)
        write(it, message)
        write(it, details)
    }

    /**
     * DataOutputStream does not buffer, so every byte is already in the ByteArrayOutputStream when
     * it is copied out.
     */
    private fun bytes(body: (DataOutputStream) -> Unit): ByteBuffer {
        val out = ByteArrayOutputStream()
        body(DataOutputStream(out))
        return ByteBuffer.wrap(out.toByteArray())
    }

    private fun write(out: DataOutputStream, value: Any?) {
        // Branch order matters: true and false match by equality before any type check. An Int
        // writes tag 3 and 4 bytes, and a Long writes tag 4 and 8 bytes. Types without a branch,
        // such as Float or Short, throw.
        when (value) {
            null -> out.writeByte(0)
            true -> out.writeByte(1)
            false -> out.writeByte(2)
            is Int -> { out.writeByte(3); out.writeInt(value) }
            is Long -> { out.writeByte(4); out.writeLong(value) }
            is Double -> { out.writeByte(6); out.writeDouble(value) }
            is String -> writeBytes(out, 7, value.toByteArray(Charsets.UTF_8))
            is ByteArray -> writeBytes(out, 8, value)
            is List<*> -> {
                // Lists write their count first, then each element recursively, so a decoder knows
                // how many values to read.
                out.writeByte(12)
                out.writeInt(value.size)
                value.forEach { write(out, it) }
            }
            is Map<*, *> -> {
                out.writeByte(13)
                out.writeInt(value.size)
                // Entries are written key then value in the map's iteration order; read puts them
                // into a HashMap, so that order is not kept.
                value.forEach { (key, item) -> write(out, key); write(out, item) }
            }
            is ChannelRequestHandle -> writeMessage(out, 128, value.toList())
            is DocumentReference -> writeMessage(out, 129, value.toList())
            is QueryOptions -> writeMessage(out, 130, value.toList())
            is ChannelOptions -> writeMessage(out, 131, value.toList())
            is ChannelPayload -> writeMessage(out, 132, value.toList())
            is QueryAggregations -> writeMessage(out, 133, value.toList())
            is AggregateSpec -> writeMessage(out, 134, value.toList())
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    private fun writeBytes(out: DataOutputStream, tag: Int, bytes: ByteArray) {
        out.writeByte(tag)
        // The length is the byte count, not the character count; "hi" is tag 7, a four-byte length
        // of 2, then two bytes.
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    /**
     * The field list is written as an ordinary list value after the class tag.
     * ChannelRequestHandle("t1") becomes 128, 12, count 1, then 7, length 2 and the two bytes.
     */
    private fun writeMessage(out: DataOutputStream, tag: Int, fields: List<Any?>) {
        out.writeByte(tag)
        write(out, fields)
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(buffer: ByteBuffer): Any? = when (val tag = buffer.get().toInt() and 0xff) {
        0 -> null
        1 -> true
        2 -> false
        // Relies on the buffer's default big-endian order, which matches what DataOutputStream
        // writes.
        3 -> buffer.int
        4 -> buffer.long
        6 -> buffer.double
        7 -> String(readBytes(buffer), Charsets.UTF_8)
        8 -> readBytes(buffer)
        12 -> ArrayList<Any?>().apply { repeat(buffer.int) { add(read(buffer)) } }
        // The key is read before the value because arguments are evaluated left to right.
        13 -> HashMap<Any?, Any?>().apply { repeat(buffer.int) { put(read(buffer), read(buffer)) } }
        128 -> ChannelRequestHandle.fromList(read(buffer) as List<Any?>)
        129 -> DocumentReference.fromList(read(buffer) as List<Any?>)
        130 -> QueryOptions.fromList(read(buffer) as List<Any?>)
        131 -> ChannelOptions.fromList(read(buffer) as List<Any?>)
        132 -> ChannelPayload.fromList(read(buffer) as List<Any?>)
        133 -> QueryAggregations.fromList(read(buffer) as List<Any?>)
        134 -> AggregateSpec.fromList(read(buffer) as List<Any?>)
        else -> throw IllegalArgumentException("Unknown type tag $tag")
    }

    /**
     * Reads a four-byte length and then that many bytes. A negative length or a buffer that is too
     * short makes the read throw.
     */
    private fun readBytes(buffer: ByteBuffer) = ByteArray(buffer.int).also { buffer.get(it) }

    companion object {
        @JvmField
        val INSTANCE = StandardCallCodec()
    }
}
