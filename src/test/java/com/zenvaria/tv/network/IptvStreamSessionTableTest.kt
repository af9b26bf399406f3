/*
 * Checks IptvStreamSessionTable, which counts open stream sessions per provider account and
 * decides which ones to close when a limit is reached. It also checks how a closed session's HTTP
 * calls end. Players start through open, which may go over the limit or evict spares. Extra
 * connections start through tryOpenSpare, which returns null at the limit. makeRoom closes
 * sessions in a fixed order. Calls made through a session's callFactory pass through
 * IptvPlaybackConnections, and closing the session frees its slot at once, cancels calls in
 * flight, and makes later calls fail with an error that isIptvStreamSessionClosed recognises.
 */
package com.zenvaria.tv.network

import android.app.Application
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Connection-slot accounting per provider account, and how a closed session's requests end. */
// Robolectric, though no Android class is used: coroutine failures outside a sandbox make
// kotlinx.coroutines load android.os.Build unsandboxed, which breaks later Robolectric tests.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IptvStreamSessionTableTest {
    private val table = IptvStreamSessionTable()
    private val account = IptvProviderAccount(IptvProviderAccount.Kind.XTREAM, "login-1")
    private val other = IptvProviderAccount(IptvProviderAccount.Kind.STALKER, "login-1")
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun sparesOpenOnlyWithinTheLimitAndEachAccountCountsApart() {
        // An account is a cold start until something has been opened for it.
        assertTrue(table.isColdStart(account))
        val player = table.open(account, limit = 2)
        assertFalse(table.isColdStart(account))
        assertTrue(table.isColdStart(other))

        // With the player, this spare makes 2 of 2, so the next spare gets null.
        val spare = table.tryOpenSpare(account, limit = 2)!!
        assertNull(table.tryOpenSpare(account, limit = 2))
        // A limit below one counts as one.
        assertTrue(table.tryOpenSpare(other, limit = 0) != null)
        // The first spare already fills the limit of one, so a second one is refused.
        assertNull(table.tryOpenSpare(other, limit = 0))
        assertEquals(2, table.openCount(account))

        spare.close()
        // Closing twice lowers the count only once.
        spare.close()
        assertEquals(1, table.openCount(account))
        assertTrue(spare.isClosed)
        assertFalse(player.isClosed)
        // A player opened without eviction may go over the limit.
        table.open(account, limit = 1)
        // The count is 2 against a limit of 1.
        assertEquals(2, table.openCount(account))
    }

    @Test
    fun aPlayerOpenedWithEvictionClosesTheOldestSparesOnly() {
        val player = table.open(account, limit = 4)
        val spare1 = table.tryOpenSpare(account, limit = 4)!!
        val spare2 = table.tryOpenSpare(account, limit = 4)!!
        val spare3 = table.tryOpenSpare(account, limit = 4)!!

        // With four open, a new player makes five, so the two oldest spares are closed to get back
        // down to 3.
        table.open(account, limit = 3, evictSpares = true)
        assertEquals(listOf(true, true, false), listOf(spare1, spare2, spare3).map { it.isClosed })
        assertEquals(3, table.openCount(account))

        // With no spare left to close, the players stay open above the limit.
        spare3.close()
        // After spare3 closes, this makes three players against a limit of 1.
        table.open(account, limit = 1, evictSpares = true)
        assertFalse(player.isClosed)
        assertEquals(3, table.openCount(account))
    }

    @Test
    fun makingRoomReleasesTheRetainedSessionThenSparesThenTheOldestPlayers() = runBlocking {
        val oldPlayer = table.open(account, limit = 9)
        val midPlayer = table.open(account, limit = 9)
        val newPlayer = table.open(account, limit = 9)
        val spare = table.tryOpenSpare(account, limit = 9)!!
        val elsewhere = table.open(other, limit = 1)
        val all = listOf(oldPlayer, midPlayer, newPlayer, spare)

        // makeRoom closes sessions until fewer than the limit remain. With four open, a limit of 5
        // closes nothing, and a limit of 4 closes the spare first. A limit of 3 then closes
        // oldPlayer, the oldest player.
        table.makeRoom(account, limit = 5)
        assertEquals(listOf(false, false, false, false), all.map { it.isClosed })
        table.makeRoom(account, limit = 4)
        assertEquals(listOf(false, false, false, true), all.map { it.isClosed })
        table.makeRoom(account, limit = 3)
        assertEquals(listOf(true, false, false, true), all.map { it.isClosed })
        // The caller's own previous session goes even when the rest would fit.
        table.makeRoom(account, limit = 2, retain = newPlayer)
        assertEquals(listOf(true, false, true, true), all.map { it.isClosed })
        // Only midPlayer is left open for this account.
        assertEquals(1, table.openCount(account))
        assertFalse(elsewhere.isClosed)
    }

    @Test
    fun requestsOfAClosedSessionFailAndItsCallsInFlightAreCancelled() {
        server.enqueue(MockResponse().setBody("segment"))
        // The second body is held back for 2 s so that the call is still reading when the session
        // closes.
        server.enqueue(MockResponse().setBody("stalled").setBodyDelay(2, TimeUnit.SECONDS))
        val client = OkHttpClient.Builder().addInterceptor(IptvPlaybackConnections()).build()
        val session = table.open(account, limit = 1)
        val calls = session.callFactory(client)

        calls.newCall(Request.Builder().url(server.url("/seg.ts")).build()).execute().use {
            assertEquals("segment", it.body!!.string())
        }
        // A finished call is no longer tracked: closing now has nothing to wait for.
        val response = calls.newCall(Request.Builder().url(server.url("/live.ts")).build()).execute()
        // close returns a handle that completes once every call of the session has ended.
        val closed = session.close()
        // The slot is free at once; the call counts as ended only when its body is closed.
        assertEquals(0, table.openCount(account))
        assertFalse(closed.isCompleted)
        try {
            // The cancelled call's body fails to read with an IOException.
            response.body!!.string()
            fail("read a cancelled call")
        } catch (expected: IOException) {
        }
        // Closing the body ends the last call, which completes the handle.
        response.close()
        assertTrue(closed.isCompleted)

        try {
            // A new call after close throws an IOException that isIptvStreamSessionClosed
            // recognises, and it never reaches the server: the count stays at 2.
            calls.newCall(Request.Builder().url(server.url("/next.ts")).build()).execute()
            fail("a closed session made a request")
        } catch (e: IOException) {
            assertTrue(isIptvStreamSessionClosed(e))
        }
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aClosedSessionIsFoundWithinTheFirstSixteenCauses() {
        // Depth 15 puts the closed exception sixteenth in the cause chain, where it is found.
        // Depth 16 puts it seventeenth, where it is not.
        fun wrapped(depth: Int): Throwable =
            (1..depth).fold<Int, Throwable>(IptvStreamSessionClosedException()) { cause, _ -> IOException(cause) }
        assertTrue(isIptvStreamSessionClosed(wrapped(15)))
        assertFalse(isIptvStreamSessionClosed(wrapped(16)))
        assertFalse(isIptvStreamSessionClosed(IOException("reset")))
        assertFalse(isIptvStreamSessionClosed(null))
    }

    @Test
    fun requestsWithoutASessionPassTheInterceptorUnchanged() {
        server.enqueue(MockResponse().setBody("plain"))
        val client = OkHttpClient.Builder().addInterceptor(IptvPlaybackConnections()).build()
        // This plain client call made outside any session's callFactory still reaches the server
        // and returns its body.
        client.newCall(Request.Builder().url(server.url("/x")).build()).execute().use {
            assertEquals("plain", it.body!!.string())
        }
    }
}
