/*
 * Walks one lease sequence through the pool, which is reached by its type name. The steps are an
 * acquire, a take-over by a second acquire, the release of both the lost and the current lease,
 * and then a fresh acquire. Each lease's callback records its name when that lease is taken over,
 * and availability reads false while any lease owns playback.
 */
package com.zenvaria.tv.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** One trailer decodes at a time: a newer preview takes over, and a freed pool invites the others back. */
@RunWith(RobolectricTestRunner::class)
class TrailerPlaybackPoolTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun aNewerPreviewTakesOverAndTheLoserCanComeBackOnceFree() {
        val skipped = mutableListOf<String>()
        val first = TrailerPlaybackPool.acquire(context) { skipped += "first" }
        assertTrue(first.isOwner)
        assertFalse(TrailerPlaybackPool.availability.value)

        // The second acquire takes over at once: the first lease's callback fires, and each lease
        // has its own player.
        val second = TrailerPlaybackPool.acquire(context) { skipped += "second" }
        assertEquals(listOf("first"), skipped)
        assertFalse(first.isOwner)
        assertTrue(second.isOwner)
        assertNotSame(first.player, second.player)

        // The taken-over lease has nothing left to give back; the pool stays busy.
        first.release()
        assertTrue(second.isOwner)
        assertFalse(TrailerPlaybackPool.availability.value)

        second.release()
        assertFalse(second.isOwner)
        assertTrue(TrailerPlaybackPool.availability.value)
        assertEquals(listOf("first"), skipped)

        // Releasing at the end leaves the shared pool free for anything that runs after this test.
        val again = TrailerPlaybackPool.acquire(context) { skipped += "again" }
        assertTrue(again.isOwner)
        again.release()
    }
}
