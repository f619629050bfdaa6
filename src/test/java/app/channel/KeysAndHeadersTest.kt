/*
 * Exercises CallbackDispatcher and MessageDispatcher in non-flow roles. CallbackDispatcher kinds
 * 10 and 0 parse Tink serialized AES-CMAC and HMAC keys. The expected exception messages show
 * which check refuses a bad tag size, a wrong type URL, a nonzero version or bytes that don't
 * parse. Kind 0 also turns AuthOptions into a sign-in or second-factor request, and static helpers
 * throw exceptions whose messages join their arguments. On the MessageDispatcher side, the tests
 * cover header editing and validation, request snapshots, scheduler construction, and which kind
 * and fields each constructor sets.
 */
package app.channel

import authflow.SecondFactorRequest
import authflow.SignInRequest
import bridge.TaggedCallback
import com.google.crypto.tink.proto.*
import com.google.crypto.tink.shaded.protobuf.ByteString
import common.TaggedRef
import core.*
import keyparsing.ParsedEntry
import mac.*
import net.RequestUrl
import org.junit.Assert.*
import org.junit.Test
import provide.ValueSource
import scheduling.*
import java.security.GeneralSecurityException

class KeysAndHeadersTest {
    /**
     * Each parser checks the type URL it is given, and passing the other key type's URL must fail.
     */
    private val cmacUrl = "type.googleapis.com/google.crypto.tink.AesCmacKey"
    private val hmacUrl = "type.googleapis.com/google.crypto.tink.HmacKey"
    /**
     * The bytes 0 to 31, so both key types report a key size of 32.
     */
    private val bytes = ByteArray(32) { it.toByte() }

    /**
     * Version defaults to 0, the only one the parsers accept; the entry carries the serialized
     * bytes that toByteString produces.
     */
    private fun cmac(tagSize: Int, version: Int = 0) = AesCmacKey.newBuilder().setVersion(version)
        .setKeyValue(ByteString.copyFrom(bytes)).setParams(AesCmacParams.newBuilder().setTagSize(tagSize))
        .build().toByteString()

    /**
     * The hash is fixed to SHA256 and the tag size to 20, which parsesHmacKey expects back.
     */
    private fun hmac(version: Int = 0) = HmacKey.newBuilder().setVersion(version).setKeyValue(ByteString.copyFrom(bytes))
        .setParams(HmacParams.newBuilder().setHash(HashType.SHA256).setTagSize(20)).build().toByteString()

    /**
     * By default the entry has a TINK prefix and id 7; RAW entries in these tests pass a null id
     * instead.
     */
    private fun entry(url: String, value: ByteString, prefix: OutputPrefixType = OutputPrefixType.TINK, id: Int? = 7) =
        ParsedEntry(url, value, prefix, id)

    /**
     * Asserts the exception type and returns its message, so the tests can compare exact texts.
     */
    private inline fun <reified T : Throwable> message(noinline block: () -> Unit) = assertThrows(T::class.java, block).message

    @Test fun parsesAesCmacKey() {
        val key = CallbackDispatcher(10).parseKey(entry(cmacUrl, cmac(16)))
        val p = key.parameters as AesCmacParameters
        // The TINK prefix becomes KeyVariant.TINK, and the entry id 7 becomes the key's id
        // requirement.
        assertEquals(listOf(32, 16, KeyVariant.TINK, 7), listOf(p.keySize, p.tagSize, p.variant, key.idRequirement))
        assertArrayEquals(bytes, key.key.bytes)
    }

    @Test fun parsesHmacKey() {
        // A RAW prefix with a null id gives NO_PREFIX and no id requirement.
        val key = CallbackDispatcher(0).parseKey(entry(hmacUrl, hmac(), OutputPrefixType.RAW, null))
        val p = key.parameters as HmacParameters
        assertEquals(listOf(32, 20, HmacParameters.HashType.SHA256, KeyVariant.NO_PREFIX, null),
            listOf(p.keySize, p.tagSize, p.hashType, p.variant, key.idRequirement))
        assertArrayEquals(bytes, key.key.bytes)
    }

    @Test fun refusesBadKeys() {
        // Tag size 9 is refused as a GeneralSecurityException, while a wrong URL is an
        // IllegalArgumentException that names the step that checked it. For kind 10 that step is
        // parameter parsing; for kind 0 it is key parsing.
        assertEquals("Invalid tag size for AesCmacParameters: 9",
            message<GeneralSecurityException> { CallbackDispatcher(10).parseKey(entry(cmacUrl, cmac(9))) })
        assertEquals("Wrong type URL in call to AesCmacParameters.parseParameters",
            message<IllegalArgumentException> { CallbackDispatcher(10).parseKey(entry(hmacUrl, hmac())) })
        assertEquals("Wrong type URL in call to HmacProtoSerialization.parseKey",
            message<IllegalArgumentException> { CallbackDispatcher(0).parseKey(entry(cmacUrl, cmac(16))) })
        // Both kinds refuse version 1 with the same message.
        for ((kind, e) in listOf(10 to entry(cmacUrl, cmac(16, 1)), 0 to entry(hmacUrl, hmac(1))))
            assertEquals("Only version 0 keys are accepted", message<GeneralSecurityException> { CallbackDispatcher(kind).parseKey(e) })
        // These two bytes are not a whole key of either type; the expected error names the proto
        // type being parsed.
        val malformed = ByteString.copyFrom(byteArrayOf(0x0a, 0x05))
        for ((kind, name) in listOf(10 to "AesCmacKey", 0 to "HmacKey"))
            assertEquals("Parsing $name failed", message<GeneralSecurityException> {
                CallbackDispatcher(kind).parseKey(entry(if (kind == 0) hmacUrl else cmacUrl, malformed)) })
    }

    /**
     * With no session, the secondFactor flag decides the request type. With a session, the
     * session's type decides: AuthSession gives sign-in even with the flag set, and
     * SecondFactorSession gives second factor even with the flag cleared.
     */
    @Test fun applyChoosesRequest() {
        val options = AuthOptions()
        assertSame(options, (CallbackDispatcher(0).apply(options) as SignInRequest).options)
        options.secondFactor = true
        assertTrue(CallbackDispatcher(0).apply(options) is SecondFactorRequest)
        options.session = AuthSession() // a session overrides the flag
        assertTrue(CallbackDispatcher(0).apply(options) is SignInRequest)
        options.secondFactor = false
        options.session = SecondFactorSession()
        assertSame(options, (CallbackDispatcher(0).apply(options) as SecondFactorRequest).options)
    }

    @Test fun staticThrowHelpers() {
        // The first argument is written as a character, so 65 shows as A; the Long variant takes
        // an index beyond Int range.
        assertEquals("Failed writing A at index 3", message<ArrayIndexOutOfBoundsException> { CallbackDispatcher.throwWriteIndexError(65, 3) })
        assertEquals("Failed writing A at index 3000000000",
            message<ArrayIndexOutOfBoundsException> { CallbackDispatcher.throwWriteIndexErrorLong(65, 3000000000L) })
        // The five parts are joined in order, with the integers in decimal.
        assertEquals("Index 5 out of 3", message<IndexOutOfBoundsException> { CallbackDispatcher.throwIndexOutOfBounds("Index ", 5, " out of ", 3, "") })
        assertEquals("a1b2", message<RuntimeException> { CallbackDispatcher.throwRuntimeException("a", 1, "b", 2) })
        assertEquals("p1234", message<IllegalArgumentException> { CallbackDispatcher.throwIllegalArgument("p", 1, 2, 3, 4) })
    }

    /**
     * The TaggedCallback's values list holds the headers as alternating names and values.
     */
    private fun builder() = MessageDispatcher(0, RequestUrl("http://host/"), TaggedCallback(MessageDispatcher(0, null, null), 0))

    @Test fun addHeaderReplacesAndRefuses() {
        val b = builder()
        val values = (b.second as TaggedCallback).values
        values.addAll(listOf("Accept", "a", "accept", "b"))
        // Both existing Accept entries match case-insensitively and are removed; the new name is
        // kept as written, and " c " is trimmed to "c".
        b.addHeader("ACCEPT", " c ")
        assertEquals(listOf("ACCEPT", "c"), values)
        assertEquals("name is empty", message<IllegalArgumentException> { b.addHeader("", "v") })
        // The error gives the offending character's hex code and its index, then the whole name or
        // value.
        assertEquals("Unexpected char 0x0a at 1 in header name: a\nb", message<IllegalArgumentException> { b.addHeader("a\nb", "v") })
        assertEquals("Unexpected char 0x7f at 0 in header value: \u007f", message<IllegalArgumentException> { b.addHeader("n", "\u007f") })
    }

    @Test fun buildsRequest() {
        val b = builder()
        b.addHeader("Accept", "a")
        // The request takes a copy of the headers, so the Host header added afterwards is not in
        // its HeaderList.
        val request = MessageDispatcher(b)
        b.addHeader("Host", "h")
        assertEquals(listOf("Accept", "a"), (request.second as http.HeaderList).namesAndValues)
        assertEquals("Request{url=http://host/}", request.toString())
    }

    @Test fun getBuildsScheduler() {
        val store = EventStore()
        val second = object : ValueSource { override fun get(): Any? = fail("second source read") }
        // get() reads only the first source, for the store; the second is kept unread as
        // storeSource, and fail() would trip if it were read.
        val scheduler = MessageDispatcher(0, object : ValueSource { override fun get() = store }, second).get() as TaskScheduler
        assertSame(store, scheduler.store)
        assertSame(second, scheduler.storeSource)
        assertSame(StoreConfig.DEFAULT, scheduler.config)
    }

    @Test fun constructorRolesAndClearReferences() {
        val staged = MessageDispatcher(object : pipeline.Stage {})
        // A Stage alone gives kind 1, with a BoundedCache of capacity 25 as second.
        assertEquals(listOf(1, 25), listOf(staged.kind, (staged.second as cache.BoundedCache).capacity))
        val ref = TaggedRef(null, 0)
        val sourced = MessageDispatcher(object : source.SourceHandle {}, ref)
        // A SourceHandle with a TaggedRef gives kind 24 and points ref.target at a TaggedRef.
        assertTrue(sourced.kind == 24 && ref.target is TaggedRef)
        sourced.clearReferences()
        // The elvis expression is null only when first and second are both null.
        assertNull(sourced.first ?: sourced.second)
    }
}
