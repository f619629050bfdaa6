/*
 * Every codec converts plain values, method calls and success or error envelopes to and from byte
 * buffers; encode and decode accept and return null.
 */
package plugin

import java.nio.ByteBuffer

// The one codec type: plain messages, method calls and their envelopes.
interface PayloadCodec {
    fun encode(message: Any?): ByteBuffer?

    fun decode(message: ByteBuffer?): Any?

    fun encodeMethodCall(call: MethodCallData): ByteBuffer

    fun decodeMethodCall(message: ByteBuffer): MethodCallData

    fun encodeSuccess(result: Any?): ByteBuffer

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer

    /**
     * Default implementation: the error code is always "error" and the stack trace travels as the
     * details.
     */
    fun encodeError(message: String?, stackTrace: String?) = encodeErrorEnvelope("error", message, stackTrace)
}
