/*
 * Robolectric tests send binary-codec lists to "firestore." channels and check the reply lists.
 * They cover writes, reads, queries, aggregates and instance operations, each under its own app
 * name so instances do not share data.
 */
package app.channel

import firestore.Firestore
import media.DefaultComponent
import messages.*
import messages.AggregateSpec.Type.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plugin.StandardCallCodec

@RunWith(RobolectricTestRunner::class)
class FirestoreTest {
    /**
     * Lazy, so the activity is built the first time a test sends.
     */
    private val messenger by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get().messenger }
    private val none = listOf<List<Any?>>()

    /**
     * Arguments go as one list; the tests expect success as [result] and an error as three items
     * starting with "firebase_firestore".
     */
    private fun send(op: String, vararg args: Any?) =
        messenger.sendMessage("firestore.$op", StandardCallCodec.INSTANCE, arrayListOf(*args)) as List<*>?

    private fun doc(path: String, vararg fields: Pair<String, Any?>) = DocumentReference(path, mapOf(*fields), false)

    // Documents c/d0, c/d1, ... with field n holding the values.
    private fun seed(app: ChannelRequestHandle, vararg n: Int) =
        send("writeBatchCommit", app, n.mapIndexed { i, v -> listOf("set", doc("c/d$i", "n" to v)) })

    /**
     * By default a query has no filters, no order and no limit, and reads from source "default".
     */
    private fun query(app: ChannelRequestHandle, where: List<List<Any?>> = none, order: List<List<Any?>> = none, limit: Long? = null, source: String = "default") =
        send("queryGet", app, "c", false, QueryOptions(where, order, limit), ChannelOptions(source))!!

    /**
     * Takes the document list in the reply's first element and maps each {path, data} entry to its
     * path.
     */
    private fun paths(reply: List<*>) = (reply[0] as List<*>).map { (it as Map<*, *>)["path"] }

    /**
     * Aggregates over all of collection c from the server with the given specs.
     */
    private fun aggregate(app: ChannelRequestHandle, vararg specs: AggregateSpec) =
        send("aggregateQuery", app, "c", QueryOptions(none, none, null), QueryAggregations("server"), specs.toList(), false)

    /**
     * Checks the error shape: code "firebase_firestore" first and three items in all.
     */
    private fun isError(reply: List<*>?) = assertEquals("firebase_firestore", reply!![0]).also { assertEquals(3, reply.size) }

    @Test fun documentSetThenGet() {
        val app = ChannelRequestHandle("t1")
        assertEquals(listOf(null), send("documentReferenceSet", app, doc("c/a", "n" to 1, "s" to "x")))
        // A get answers one {path, data} map; the request's own data is empty.
        assertEquals(listOf(mapOf("path" to "c/a", "data" to mapOf("n" to 1, "s" to "x"))), send("documentReferenceGet", app, doc("c/a")))
    }

    @Test fun batchIsVisibleToQuery() {
        val app = ChannelRequestHandle("t2")
        seed(app, 5, 6)
        // Batch writes are expected to come back in path order d0, d1.
        assertEquals(listOf("c/d0", "c/d1"), paths(query(app)))
    }

    @Test fun queryFiltersOrdersAndLimits() {
        val app = ChannelRequestHandle("t3")
        seed(app, 3, 1, 4, 2)
        // The seed gives d0=3, d1=1, d2=4, d3=2. The filter n > 1 keeps d0, d2 and d3, ascending
        // order gives d3 (2), d0 (3), d2 (4), and limit 2 leaves d3 and d0.
        assertEquals(listOf("c/d3", "c/d0"), paths(query(app, listOf(listOf("n", ">", 1)), listOf(listOf("n", false)), 2)))
    }

    @Test fun aggregateCountSumAverage() {
        val app = ChannelRequestHandle("t4")
        seed(app, 3, 1, 4, 2)
        // Over 3, 1, 4, 2 the count is 4 and the sum 10 as Longs, and the average 10 / 4 = 2.5 as
        // a Double.
        assertEquals(listOf(listOf(listOf<Any?>(0, null, 4L), listOf<Any>(1, "n", 10L), listOf<Any>(2, "n", 2.5))),
            aggregate(app, AggregateSpec(COUNT, null), AggregateSpec(SUM, "n"), AggregateSpec(AVERAGE, "n")))
    }

    /**
     * With no specs the whole reply is expected to be null.
     */
    @Test fun emptyAggregateIsAnswered() = assertNull(aggregate(ChannelRequestHandle("t5")))

    @Test fun instanceOperations() {
        val app = ChannelRequestHandle("t6")
        seed(app, 1)
        send("disableNetwork", app)
        // With the network off a server read errors, while a default read still sees the seeded
        // document.
        isError(query(app, source = "server"))
        assertEquals(listOf("c/d0"), paths(query(app)))
        send("enableNetwork", app)
        assertEquals(listOf("c/d0"), paths(query(app, source = "server")))
        // A started instance keeps its cache; after terminate a fresh one clears it, the server keeps the data.
        isError(send("clearPersistence", app))
        send("terminate", app)
        // After terminate the next request builds a fresh instance, so clearPersistence now
        // succeeds.
        assertEquals(listOf(null), send("clearPersistence", app))
        assertEquals(listOf<String>(), paths(query(app, source = "cache")))
        assertEquals(listOf("c/d0"), paths(query(app, source = "server")))
        send("setLoggingEnabled", true)
        assertTrue(Firestore.loggingEnabled)
        // The configuration is sent as JSON text and is expected to come back parsed, here with
        // one index.
        send("setIndexConfiguration", app, """{"indexes":[1]}""")
        assertEquals(1, FirestoreInstance.get(app).indexConfiguration.getJSONArray("indexes").length())
    }

    @Test fun createAndComponents() {
        send("documentReferenceSet", ChannelRequestHandle("t7"), doc("c/a", "n" to 1))
        // Each create call is expected to give a new Firestore, yet it sees data written under the
        // same name and none under another name.
        val first = CallbackDispatcher(0).create { "t7" } as Firestore
        assertNotSame(first, CallbackDispatcher(0).create { "t7" })
        assertEquals(mapOf("n" to 1), first.get("c/a", null))
        assertNull((CallbackDispatcher(0).create { "t7b" } as Firestore).get("c/a", null))
        assertTrue(CallbackDispatcher(0).createComponents().single() is DefaultComponent)
    }

    @Test fun queryAndAggregateRules() {
        val app = ChannelRequestHandle("t8")
        seed(app, 3, 1, 4)
        send("documentReferenceSet", app, doc("c/e", "m" to 1))
        // Descending order gives 4, 3, 1, that is d2, d0, d1; c/e has no n and is left out.
        assertEquals(listOf("c/d2", "c/d0", "c/d1"), paths(query(app, order = listOf(listOf("n", true)))))
        // A != filter also leaves out c/e, which lacks the field.
        assertEquals(listOf("c/d0", "c/d1", "c/d2"), paths(query(app, listOf(listOf("n", "!=", 0)))))
        // Updating a document that does not exist is expected to fail.
        isError(send("documentReferenceUpdate", app, doc("c/x", "n" to 1)))
        // Averaging a field no document has is expected to give null.
        assertEquals(listOf(listOf(listOf(2, "s", null))), aggregate(app, AggregateSpec(AVERAGE, "s")))
    }
}
