/*
 * Checks that the idle-return coordinator pulls the latest progress when the app returns after the
 * idle threshold, and flags an open player as stale. It reads time only through its replaceable
 * clock, which here returns the test's `now` field, so each test moves time by adding to that
 * field. The second test shows that an untouched coordinator is not idle, however far time has
 * moved.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.di.AppModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Coming back after an hour away pulls the latest progress once and flags an open player. */
@RunWith(RobolectricTestRunner::class)
class IdleReturnCoordinatorTest {
    private val app = RuntimeEnvironment.getApplication()
    private var now = 1_000_000L
    /**
     * The scope is unconfined, so sync work launched from `onAppForeground` starts on the calling
     * thread at once. The clock is replaced right after construction, before any test reads it.
     */
    private val coordinator = IdleReturnCoordinator(
        CloudSyncRepository(AuthRepository(app, AppModule.provideOkHttpClient()), ProfileRepository(app)),
        WatchHistoryRepository(),
        CoroutineScope(Dispatchers.Unconfined)
    ).also { it.clock = { now } }

    @Test
    fun returningAfterTheThresholdPullsAndMarksTheOpenPlayerStale() = runBlocking {
        coordinator.markActive()
        coordinator.isPlayerOpen = true
        // One millisecond short of the threshold, so the following interaction must not count as a
        // return.
        now += IdleReturnCoordinator.IDLE_THRESHOLD_MS - 1

        assertFalse(coordinator.onUserInteraction())
        assertFalse(coordinator.shouldDiscardPlayer)

        // Whether the gap is measured from `markActive` or from the interaction above, at least
        // one full threshold has now passed.
        now += IdleReturnCoordinator.IDLE_THRESHOLD_MS
        assertTrue(coordinator.shouldDiscardPlayer)
        assertTrue(coordinator.onAppForeground())

        // `syncCompleted` counts finished pulls, so waiting for 1 means exactly one pull ran. The
        // five-second limit turns a pull that never ends into a failure instead of a hang.
        withTimeout(5_000) { coordinator.syncCompleted.first { it == 1L } }
        assertEquals(1L, coordinator.idleReturns.value)
        assertFalse(coordinator.isSyncing.value)
        // The flag outlives the idle window until the player is opened again.
        assertTrue(coordinator.shouldDiscardPlayer)
        coordinator.isPlayerOpen = true
        assertFalse(coordinator.shouldDiscardPlayer)
    }

    @Test
    fun theFirstReadStartsTheClockSoLaunchIsNeverIdle() {
        // Ten thresholds pass with no earlier activity mark, yet the coordinator is not idle.
        now += 10 * IdleReturnCoordinator.IDLE_THRESHOLD_MS

        assertFalse(coordinator.isIdle)
        assertFalse(coordinator.onAppForeground())
        assertEquals(0L, coordinator.idleReturns.value)
    }
}
