/*
 * Drives TmdbPriorityDispatcher.withPermit from coroutines on one runBlocking thread to measure
 * how many blocks of each priority run together and in what order they are let in. Blocks park on
 * a CompletableDeferred gate, so concurrency is read while they are all suspended, and only then
 * released. DEFERRED and BACKGROUND have caps, IMMEDIATE has none, and BACKGROUND also waits for
 * in-flight IMMEDIATE work.
 */
package com.zenvaria.tv.network

import android.app.Application
import com.zenvaria.tv.network.TmdbPriorityDispatcher.Priority
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How many TMDB requests of each priority run at once, and what background work waits for. */
// Robolectric, though no Android class is used: coroutine failures outside a sandbox make
// kotlinx.coroutines load android.os.Build unsandboxed, which breaks later Robolectric tests.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TmdbPriorityDispatcherTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own dispatcher with
     * no counts carried over.
     */
    private val dispatcher = TmdbPriorityDispatcher()

    /** The most blocks of [priority] running together when [count] are started at once. */
    private fun peakRunning(priority: Priority, count: Int): Int = runBlocking {
        val running = AtomicInteger()
        val peak = AtomicInteger()
        val gate = CompletableDeferred<Unit>()
        val jobs = (1..count).map {
            launch {
                dispatcher.withPermit(priority) {
                    // accumulateAndGet with maxOf keeps the highest number of blocks seen inside
                    // withPermit at once.
                    peak.accumulateAndGet(running.incrementAndGet(), ::maxOf)
                    gate.await()
                    running.decrementAndGet()
                }
            }
        }
        // The single runBlocking thread runs launched coroutines only when this one suspends, so
        // ten yields let every job enter or queue before the peak is read. With six DEFERRED jobs,
        // four enter and two wait, so the peak reads 4.
        repeat(10) { yield() }
        val result = peak.get()
        // The gate must open before joining, or the jobs held inside would never finish and join
        // would hang.
        gate.complete(Unit)
        jobs.forEach { it.join() }
        result
    }

    @Test
    fun immediateWorkIsUnboundedDeferredSharesFourAndBackgroundTwo() {
        assertEquals(6, peakRunning(Priority.IMMEDIATE, 6))
        assertEquals(4, peakRunning(Priority.DEFERRED, 6))
        assertEquals(2, peakRunning(Priority.BACKGROUND, 6))
    }

    @Test
    fun backgroundWorkWaitsUntilNoImmediateRequestIsInFlight() = runBlocking {
        val immediateDone = CompletableDeferred<Unit>()
        val order = mutableListOf<String>()
        val immediate = launch {
            dispatcher.withPermit(Priority.IMMEDIATE) {
                immediateDone.await()
                order += "immediate"
            }
        }
        // Lets the immediate coroutine enter its block first, so it is in flight when the others
        // ask.
        yield()
        val background = async { dispatcher.withPermit(Priority.BACKGROUND) { order += "background"; 42 } }
        val deferred = async { dispatcher.withPermit(Priority.DEFERRED) { order += "deferred"; 7 } }
        repeat(10) { yield() }
        // Only DEFERRED has run: it is not held back by the immediate block, while BACKGROUND
        // still waits.
        assertEquals(listOf("deferred"), order)
        assertFalse(background.isCompleted)
        immediateDone.complete(Unit)
        assertEquals(42, background.await())
        immediate.join()
        assertEquals(listOf("deferred", "immediate", "background"), order)
        assertEquals(7, deferred.await())
    }

    @Test
    fun failuresPassThroughAndReleaseTheirPermitOrImmediateCount() = runBlocking {
        for (priority in Priority.entries) {
            repeat(5) {
                try {
                    dispatcher.withPermit(priority) { throw IllegalStateException("tmdb 500") }
                    fail("failure swallowed")
                } catch (expected: IllegalStateException) {
                }
            }
        }
        // Had a failed IMMEDIATE block left its count up, background work would wait forever.
        assertTrue(withTimeout(5_000) { dispatcher.withPermit(Priority.BACKGROUND) { true } })
        // These peaks after the failures show every failed block gave its permit back; a leaked
        // one would lower the cap.
        assertEquals(2, peakRunning(Priority.BACKGROUND, 4))
        assertEquals(4, peakRunning(Priority.DEFERRED, 5))
    }
}
