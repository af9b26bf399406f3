package com.zenvaria.tv.data.repository

import android.os.SystemClock
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Tracks how long the app has gone without activity. When an idle stretch
 * of at least [idleThresholdMs] ends (foreground or user input), the latest
 * progress is pulled from the cloud and an open player is flagged as stale.
 */
@Singleton
class IdleReturnCoordinator(
    private val cloudSyncRepository: CloudSyncRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val scope: CoroutineScope
) {
    @Inject
    constructor(
        cloudSyncRepository: CloudSyncRepository,
        watchHistoryRepository: WatchHistoryRepository
    ) : this(
        cloudSyncRepository,
        watchHistoryRepository,
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    )

    /** Replaceable time source; defaults to the monotonic elapsed-realtime clock. */
    internal var clock: () -> Long = { SystemClock.elapsedRealtime() }

    /** Idle time after which returning counts as an idle return. */
    val idleThresholdMs: Long
        get() = debugIdleThresholdOverrideMs() ?: IDLE_THRESHOLD_MS

    /** Hook for overriding the idle threshold; `null` keeps the regular hour. */
    private fun debugIdleThresholdOverrideMs(): Long? = null

    /**
     * Long.MIN_VALUE marks no activity yet recorded.
     */
    @Volatile private var lastActiveAt = Long.MIN_VALUE

    private val _isSyncing = MutableStateFlow(false)

    /** True while a post-idle pull is in flight. */
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _syncCompleted = MutableStateFlow(0L)

    /** Bumps each time a post-idle pull ends, whether it succeeded, failed or timed out. */
    val syncCompleted: StateFlow<Long> = _syncCompleted.asStateFlow()

    private val _idleReturns = MutableStateFlow(0L)

    /** Bumps each time an idle window is actually ended. */
    val idleReturns: StateFlow<Long> = _idleReturns.asStateFlow()

    /**
     * Whether the player is currently open. Opening it clears the stale
     * flag, so the fresh instance is not discarded again.
     */
    @Volatile var isPlayerOpen = false
        set(open) {
            field = open
            // Reopening clears staleness; closing leaves it set.
            if (open) stalePlayer = false
        }

    @Volatile private var stalePlayer = false

    /**
     * True when an idle window ended while the player was open, or the
     * player is open and the app is currently idle.
     */
    val shouldDiscardPlayer: Boolean
        get() = stalePlayer || (isPlayerOpen && isIdle)

    private var syncJob: Job? = null

    /** Called when the app comes to the foreground; ends an elapsed idle window. */
    fun onAppForeground(): Boolean = endIdleIfNeeded("foreground")

    /** Called on user input; ends an elapsed idle window. */
    fun onUserInteraction(): Boolean = endIdleIfNeeded("input")

    /** Records the current time as the last activity. */
    fun markActive() {
        lastActiveAt = clock()
    }

    val isIdle: Boolean get() = idleForMs() >= idleThresholdMs

    /**
     * Marks activity and, if the app had been idle, flags an open player as
     * stale and starts a pull. Returns whether an idle window was ended.
     */
    private fun endIdleIfNeeded(reason: String): Boolean {
        // Idle state and duration are read before markActive, which would reset both to zero.
        val idle = isIdle
        val idleforMs = idleForMs()
        markActive()
        if (!idle) return false
        // The stale flag outlives the idle window, so shouldDiscardPlayer stays true until the
        // player is reopened.
        if (isPlayerOpen) stalePlayer = true
        log("Idle ended by $reason after ${idleforMs / 1000L}s; pulling latest progress")
        _idleReturns.value = _idleReturns.value + 1
        startSync()
        return true
    }

    fun idleForMs(): Long {
        val now = clock()
        // The first read with no recorded activity starts the clock at now, so the app is never
        // idle on launch.
        if (lastActiveAt == Long.MIN_VALUE) lastActiveAt = now
        return now - lastActiveAt
    }

    private fun startSync() {
        // Only one pull runs at a time; an idle return during a running pull shares its result but
        // still bumps idleReturns.
        if (syncJob?.isActive == true) return
        _isSyncing.value = true
        syncJob = scope.launch {
            try {
                val result = withTimeoutOrNull(SYNC_TIMEOUT_MS) {
                    try {
                        cloudSyncRepository.pullFromCloud(false)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        log("Post-idle pull failed: ${error.message}")
                        null
                    }
                }
                log("Post-idle pull finished: ${result ?: "timed out"}")
                // A restore replaced local data, so the derived caches are cleared.
                if (result == CloudSyncRepository.RestoreResult.RESTORED) {
                    watchHistoryRepository.clearProfileCaches()
                }
            } finally {
                // The finally block runs on success, failure, timeout or cancellation, so
                // isSyncing never stays true.
                _syncCompleted.value = _syncCompleted.value + 1
                _isSyncing.value = false
            }
        }
    }

    private fun log(message: String) {}

    companion object {
        /**
         * 60 × 60,000 ms = 3,600,000 ms, one hour.
         */
        const val IDLE_THRESHOLD_MS = 60 * 60_000L
        /**
         * A pull longer than 8 s is abandoned and logged as timed out.
         */
        const val SYNC_TIMEOUT_MS = 8_000L
        private const val UNSET = Long.MIN_VALUE
        private const val TAG = "IdleReturn"
    }
}
