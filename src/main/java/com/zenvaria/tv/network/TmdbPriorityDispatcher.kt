/*
 * Keeps two semaphores and a count of IMMEDIATE requests in flight. Background work holds its
 * permit while it waits for that count to reach zero, so at most two background requests are
 * parked there.
 */
package com.zenvaria.tv.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Orders TMDB requests by how soon the screen needs them, so artwork warm-up never delays what
 * the user is looking at.
 *
 * [Priority.IMMEDIATE] work runs at once. [Priority.DEFERRED] work shares a small pool of
 * permits. [Priority.BACKGROUND] work has a smaller pool and, before it starts, also waits until
 * no IMMEDIATE request is in flight.
 */
@Singleton
class TmdbPriorityDispatcher @Inject constructor() {

    enum class Priority { IMMEDIATE, DEFERRED, BACKGROUND }

    private val deferredPermits = Semaphore(DEFERRED_PERMITS)
    private val backgroundPermits = Semaphore(BACKGROUND_PERMITS)
    private val immediateInFlight = MutableStateFlow(0)

    /**
     * Runs [block] once [priority] allows it and returns its result; failures and cancellation
     * pass through, and the permit is released either way.
     */
    suspend fun <T> withPermit(priority: Priority, block: suspend () -> T): T = when (priority) {
        Priority.IMMEDIATE -> {
            // The count goes up before block and down in finally, so it falls even when block
            // fails or is cancelled. update keeps concurrent changes from being lost.
            immediateInFlight.update { it + 1 }
            try {
                block()
            } finally {
                immediateInFlight.update { it - 1 }
            }
        }
        Priority.DEFERRED -> deferredPermits.withPermit { block() }
        Priority.BACKGROUND -> backgroundPermits.withPermit {
            // Checked after taking the permit, so a queued background request still yields to
            // an IMMEDIATE one that started while it waited.
            immediateInFlight.first { it == 0 }
            block()
        }
    }

    private companion object {
        /**
         * At most four deferred and two background blocks run at once; IMMEDIATE has no cap.
         */
        const val DEFERRED_PERMITS = 4
        const val BACKGROUND_PERMITS = 2
    }
}
