/*
 * Encodes values, method calls and reply envelopes as UTF-8 JSON text in byte buffers using
 * org.json. Decoding parses one JSON value, and method calls come back as MethodCallData.
 */
package plugin

import java.nio.ByteBuffer
import org.json.JSONObject
import org.json.JSONTokener

// UTF-8 JSON: a call is {"method":..,"args":..}, a success [result], an error [code, message, details].
class JsonCallCodec : PayloadCodec {
    override fun encode(message: Any?): ByteBuffer? {
        // Null maps to a null buffer, and decode maps a null buffer back to null, so an empty
        // message survives the round trip.
        if (message == null) return null
        val json = JSONObject.wrap(message)
        // wrap leaves a String as it is, and its toString would give bare text, so strings are
        // quoted to be valid JSON: hi becomes "hi".
        val text = if (json is String) JSONObject.quote(json) else json.toString()
        return ByteBuffer.wrap(text.toByteArray(Charsets.UTF_8))
    }

    override fun decode(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Copies only the remaining bytes, which advances the buffer's position past them.
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        return JSONTokener(String(bytes, Charsets.UTF_8)).nextValue()
    }

    override fun encodeMethodCall(call: MethodCallData) =
        encode(JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments)))!!

    override fun decodeMethodCall(message: ByteBuffer): MethodCallData {
        val call = decode(message) as JSONObject
        // "method" is required (getString throws if it is missing), while "args" is optional and
        // is null when absent.
        return MethodCallData(call.getString("method"), call.opt("args"))
    }

    /**
     * Wrapping the result in a one-element list lets a null result become [null] rather than an
     * empty reply.
     */
    override fun encodeSuccess(result: Any?) = encode(listOf(result))!!

    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) = encode(listOf(code, message, details))!!

    companion object {
        @JvmField
        val INSTANCE = JsonCallCodec()
    }
}
