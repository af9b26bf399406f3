/*
 * Runs one collector on an IO scope while started, turns each burst of invalidations into a
 * pushToCloud call, and reports SYNCING, SYNCED or FAILED through status. stop cancels the
 * collector and returns the status to IDLE.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** Where the pushes to the cloud account stand: stopped, under way, done or failed. */
enum class CloudSyncStatus { IDLE, SYNCING, SYNCED, FAILED }

/**
 * While an account is signed in, pushes local changes marked on the [CloudSyncInvalidationBus]
 * to the cloud account. Changes arriving within [PUSH_DELAY_MS] of each other go in one push.
 */
@Singleton
class CloudSyncCoordinator @Inject constructor(
    private val invalidationBus: CloudSyncInvalidationBus,
    private val cloudSyncRepository: CloudSyncRepository
) {
    /**
     * The SupervisorJob keeps the scope alive after a cancelled or failed collector, so start can
     * launch a new one after stop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    private val _status = MutableStateFlow(CloudSyncStatus.IDLE)

    /** The state of the last push; idle while stopped. Home keeps it in its state. */
    val status: StateFlow<CloudSyncStatus> = _status.asStateFlow()

    /** Starts pushing; a second start while running changes nothing. */
    @Synchronized
    fun start() {
        if (job?.isActive == true) return
        job = scope.launch {
            // collectLatest cancels the running block when a new invalidation arrives: a pending
            // delay starts over, and a push under way is cancelled and started again after another
            // 2 s, with SYNCING shown until then. The bus has no replay, so changes marked while
            // stopped do not start a push.
            invalidationBus.invalidations.collectLatest {
                delay(PUSH_DELAY_MS)
                _status.value = CloudSyncStatus.SYNCING
                try {
                    cloudSyncRepository.pushToCloud()
                    _status.value = CloudSyncStatus.SYNCED
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // The error is logged and the collector keeps running, so the next change
                    // tries again.
                    _status.value = CloudSyncStatus.FAILED
                    AppLogger.recordException(error)
                }
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
        _status.value = CloudSyncStatus.IDLE
    }

    private companion object {
        const val PUSH_DELAY_MS = 2_000L
    }
}
