/*
 * Runs the dropped-shows request through the repository's auth-retry wrapper, which gets the
 * shared rateLimited flag, a label and a separate request object. Cancellation passes through,
 * while any other error is written to stderr and a warning breadcrumb before the fallback.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktHiddenItem
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

// Loads the dropped shows; a failure marks the snapshot incomplete and yields an empty list.
internal class TraktRepositoryGetContinueWatchingDroppedShowsDeferredClosure2x1(
    private val snapshotIncomplete: AtomicBoolean,
    private val repository: TraktRepository,
    private val rateLimited: AtomicBoolean
) : suspend (CoroutineScope) -> List<TraktHiddenItem> {
    override suspend fun invoke(scope: CoroutineScope): List<TraktHiddenItem> = try {
        repository.traktCallWithAuthRetry(
            rateLimited,
            "dropped shows",
            TraktRepositoryGetContinueWatchingDroppedShowsDeferredClosure2x1x1(repository)
        )
    } catch (e: Exception) {
        // Rethrown so that a cancelled coroutine stops, rather than being reported as a failed
        // load with an empty result.
        if (e is CancellationException) throw e
        System.err.println("TraktRepo:getCW: getDroppedShows failed: ${e.message}")
        // The flag is shared with the caller, so one failed source marks the whole snapshot; this
        // closure only ever sets it to true.
        snapshotIncomplete.set(true)
        AppLogger.breadcrumb(
            "Trakt",
            "cw_dropped_shows_failed error=${e.javaClass.simpleName}",
            "warning"
        )
        emptyList()
    }
}
