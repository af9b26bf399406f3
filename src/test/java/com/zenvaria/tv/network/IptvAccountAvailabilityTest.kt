/*
 * Checks IptvAccountAvailability, which decides from an account usage check whether a stream may
 * start. Each case builds a scripted suspend check with answers and hands it to admit,
 * admitReconnect or hasVerifiedSpareSlot. The paired counter then tells how many times that check
 * was asked. The cases cover full, partial, unlimited and failed answers, the reconnect retry
 * limit, and cancellation being passed on.
 */
package com.zenvaria.tv.network

import android.app.Application
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Only a complete answer showing every slot taken refuses a stream. */
// Robolectric, though no Android class is used: coroutine failures outside a sandbox make
// kotlinx.coroutines load android.os.Build unsandboxed, which breaks later Robolectric tests.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IptvAccountAvailabilityTest {
    /**
     * Each call returns the next usage and repeats the last one once the list runs out, and a null
     * entry throws IOException as a failed answer. For example, answers(full, free) gives full,
     * then free, then free again.
     */
    private fun answers(vararg usages: IptvAccountUsage?): Pair<suspend () -> IptvAccountUsage, () -> Int> {
        var asked = 0
        val check: suspend () -> IptvAccountUsage = {
            val usage = usages[minOf(asked, usages.size - 1)]
            asked++
            usage ?: throw IOException("panel down")
        }
        return check to { asked }
    }

    /**
     * A fresh script is built per call, so each admit sees only its own usage.
     */
    private fun admit(usage: IptvAccountUsage?) = runBlocking { IptvAccountAvailability.admit(answers(usage).first) }

    @Test
    fun aFullAnswerRefusesAndFailedPartialOrUnlimitedAnswersProceed() {
        assertEquals(IptvAdmission.Full(2, 2), admit(IptvAccountUsage(active = 2, max = 2)))
        // Full carries active then max, so 3 active over a max of 2 still gives Full(3, 2).
        assertEquals(IptvAdmission.Full(3, 2), admit(IptvAccountUsage(active = 3, max = 2)))
        assertEquals(IptvAdmission.Proceed, admit(IptvAccountUsage(active = 1, max = 2)))
        // A max of 0 counts as unlimited here, so even 5 active streams proceed.
        assertEquals(IptvAdmission.Proceed, admit(IptvAccountUsage(active = 5, max = 0)))
        // An answer missing either count is partial, and a partial answer proceeds.
        assertEquals(IptvAdmission.Proceed, admit(IptvAccountUsage(active = null, max = 1)))
        assertEquals(IptvAdmission.Proceed, admit(IptvAccountUsage(active = 1, max = null)))
        assertEquals(IptvAdmission.Proceed, admit(null))
    }

    @Test
    fun aReconnectAsksAgainUpToThreeTimesWhileTheAccountLooksFull() = runBlocking {
        val full = IptvAccountUsage(active = 1, max = 1)
        val (freed, freedAsked) = answers(full, IptvAccountUsage(active = 0, max = 1))
        // The first answer is full and the second has room, so the reconnect proceeds after two
        // asks.
        assertEquals(IptvAdmission.Proceed, IptvAccountAvailability.admitReconnect(freed))
        assertEquals(2, freedAsked())

        val (stuck, stuckAsked) = answers(full)
        // An account that stays full is refused after exactly three asks.
        assertEquals(IptvAdmission.Full(1, 1), IptvAccountAvailability.admitReconnect(stuck))
        assertEquals(3, stuckAsked())
    }

    @Test
    fun aSpareSlotIsVerifiedOnlyByBothCountsWithRoomLeft() = runBlocking {
        suspend fun verified(usage: IptvAccountUsage?) = IptvAccountAvailability.hasVerifiedSpareSlot(answers(usage).first)
        assertTrue(verified(IptvAccountUsage(active = 1, max = 2)))
        assertFalse(verified(IptvAccountUsage(active = 2, max = 2)))
        // 0 of 0 is not a verified spare slot, although admit lets a max of 0 proceed. Both counts
        // must be present, with active below max.
        assertFalse(verified(IptvAccountUsage(active = 0, max = 0)))
        assertFalse(verified(IptvAccountUsage(active = null, max = 2)))
        assertFalse(verified(null))
    }

    @Test
    fun cancellationOfTheCheckIsNotTakenForAFailedAnswer() {
        try {
            // A cancellation must come out of runBlocking rather than be treated like the
            // IOException of a failed answer.
            runBlocking { IptvAccountAvailability.admit { throw CancellationException("left the screen") } }
            fail("cancellation was swallowed")
        } catch (expected: CancellationException) {
        }
    }
}
