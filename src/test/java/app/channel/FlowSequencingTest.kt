/*
 * Exercises MessageDispatcher in its flow and task-chaining roles, each picked by the kind number
 * passed first. Small helpers turn lambdas into SuspendBlock and DataFlow objects, build kind-27
 * flows from fixed values, and collect a flow into a list with runBlocking. The tests cover
 * several cases: the order of block and upstream values, dropping and taking while a test holds, a
 * kind-3 chain that runs pooled tasks one at a time, and a kind-2 wrapper that runs its task once.
 * They also expect emitting from the wrong coroutine, or after the block has ended, to fail, and a
 * foreign abort to propagate.
 */
package app.channel

import com.google.common.util.concurrent.Futures
import flow.DataCollector
import flow.DataFlow
import flowsupport.AbortFlowException
import functions.SuspendBlock
import functions.SuspendPredicate
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import lang.SuspendTransform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import sequencing.AsyncTask
import sequencing.RunState
import sequencing.TaskExecutor

class FlowSequencingTest {
    /**
     * Lets a test write a block as a plain suspend lambda; the collector it gets is whatever the
     * dispatcher hands the block.
     */
    private fun block(body: suspend (DataCollector) -> Unit) = object : SuspendBlock {
        override suspend fun invoke(collector: DataCollector) = body(collector)
    }

    /**
     * Lets a test write a flow as a plain lambda that runs against the downstream collector;
     * flowOf {} emits nothing, which gives values its empty upstream.
     */
    private fun flowOf(body: suspend (DataCollector) -> Unit) = object : DataFlow {
        override suspend fun collect(collector: DataCollector) = body(collector)
    }

    // A kind-27 flow with no upstream values: the block emits the given values.
    private fun values(vararg items: Int) = MessageDispatcher(27, block { c -> items.forEach { c.emit(it) } }, flowOf {})

    /**
     * Collection runs to completion on the calling thread, so a value appears in the list in
     * emission order, and an exception thrown during collection leaves this call, which the
     * assertThrows tests rely on.
     */
    private fun collected(flow: DataFlow): List<Any?> {
        val out = ArrayList<Any?>()
        runBlocking { flow.collect(object : DataCollector { override suspend fun emit(value: Any?) { out.add(value) } }) }
        return out
    }

    /**
     * Casts each value to Int, so a non-Int value would end collection with a ClassCastException.
     */
    private val below3 = object : SuspendPredicate { override suspend fun invoke(value: Any?) = (value as Int) < 3 }

    /**
     * The block emits 1, and the upstream values(2, 3) emits 2 and 3 from its own block; getting
     * 1, 2, 3 shows that the block runs before the upstream is collected.
     */
    @Test fun startBlockThenUpstream() =
        assertEquals(listOf(1, 2, 3), collected(MessageDispatcher(27, block { it.emit(1) }, values(2, 3))))

    @Test fun dropWhile() {
        // The transform returns a Boolean that serves as the drop test; 1 and 2 pass it and are
        // dropped, 5 fails it, and from then on every value is kept, including the final 1.
        val test = object : SuspendTransform { override suspend fun invoke(value: Any?) = (value as Int) < 3 }
        assertEquals(listOf(5, 1), collected(MessageDispatcher(28, values(1, 2, 5, 1), test)))
    }

    /**
     * Kind 0 keeps 1 and 2, stops at 5, and never emits the final 1, even though it would pass the
     * predicate.
     */
    @Test fun takeWhile() = assertEquals(listOf(1, 2), collected(MessageDispatcher(0, values(1, 2, 5, 1), below3)))

    @Test fun chainRunsInOrderAndSkipsCancelled() {
        val pool = Executors.newFixedThreadPool(4)
        val chain = MessageDispatcher(3)
        val log = Collections.synchronizedList(ArrayList<String>())
        val gate = CountDownLatch(1)
        // Each task does its work inside call before returning an already completed future, so its
        // start and end log entries bracket its whole run.
        fun task(name: String) = object : AsyncTask {
            override fun call() = Futures.immediateFuture(name).also {
                log.add("start $name")
                // Task a waits on the gate, so it is still running when b is cancelled; the others
                // sleep so that any task running alongside would interleave its log lines.
                if (name == "a") gate.await() else Thread.sleep(20)
                log.add("end $name")
            }
        }
        // All four tasks are chained before any of them can finish, and the futures come back in
        // chain order.
        val futures = listOf("a", "b", "c", "d").map { chain.chainFuture(task(it), pool) }
        futures[1].cancel(false) // b has not started: a is still running
        gate.countDown()
        // Task d is last in the chain, so its result can only arrive after a and c have ended; the
        // timeout keeps a hang from blocking the run forever.
        assertEquals("d", futures[3].get(5, TimeUnit.SECONDS))
        assertEquals(listOf("a", "c"), listOf(futures[0].get(), futures[2].get()))
        assertTrue(futures[1].isCancelled)
        // The log shows that no two tasks overlapped and that b never started.
        assertEquals(listOf("start a", "end a", "start c", "end c", "start d", "end d"), log)
        pool.shutdown()
    }

    @Test fun wrapperRunsTaskOnce() {
        var runs = 0
        // The task increments runs each time it is called, so runs counts its invocations, and it
        // returns the new count.
        val task = object : AsyncTask { override fun call() = Futures.immediateFuture(++runs) }
        // The first call runs the task and yields 1; the second call yields a cancelled future
        // without calling the task again.
        val wrapper = MessageDispatcher(2, TaskExecutor(RunState.NOT_RUN), task)
        assertEquals(1, wrapper.call().get())
        assertTrue(wrapper.call().isCancelled)
        assertEquals(1, runs)
    }

    @Test fun emitFromAnotherContextFails() {
        // The emit happens under a different CoroutineName, so its coroutine context differs from
        // the one collecting, and the dispatcher is expected to refuse it with
        // IllegalStateException.
        val flow = MessageDispatcher(27, block { withContext(CoroutineName("other")) { it.emit(1) } }, values())
        assertThrows(IllegalStateException::class.java) { collected(flow) }
    }

    @Test fun emitAfterReleaseFails() {
        var saved: DataCollector? = null
        // The upstream runs in the same coroutine, after the block has ended.
        val flow = MessageDispatcher(27, block { saved = it }, flowOf { saved!!.emit(1) })
        assertThrows(IllegalStateException::class.java) { collected(flow) }
    }

    @Test fun foreignAbortPropagates() {
        val upstream = MessageDispatcher(27, block { throw AbortFlowException(Any()) }, values())
        // The inner block throws an AbortFlowException built around a new object that has nothing
        // to do with the outer kind-0 flow, so the outer flow is expected to pass it on to the
        // caller instead of taking it as its own stop.
        assertThrows(AbortFlowException::class.java) { collected(MessageDispatcher(0, upstream, below3)) }
    }
}
