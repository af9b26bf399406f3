/*
 * Runs the hidden-progress-shows request through the auth-retry wrapper, with an inline lambda
 * that passes the wrapper's access token to getAllHiddenProgressShows. Errors are handled the same
 * way as for dropped shows, except for their labels.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktHiddenItem
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

// Loads the hidden progress shows; a failure marks the snapshot incomplete and yields an empty list.
internal class TraktRepositoryGetContinueWatchingHiddenShowsDeferredClosure2x1(
    private val snapshotIncomplete: AtomicBoolean,
    private val repository: TraktRepository,
    private val rateLimited: AtomicBoolean
) : suspend (CoroutineScope) -> List<TraktHiddenItem> {
    override suspend fun invoke(scope: CoroutineScope): List<TraktHiddenItem> = try {
        repository.traktCallWithAuthRetry(
            rateLimited,
            "hidden progress shows"
        ) { accessToken -> repository.getAllHiddenProgressShows(accessToken) }
    } catch (e: Exception) {
        // Cancellation is rethrown so that it still ends the coroutine instead of turning into an
        // empty list.
        if (e is CancellationException) throw e
        System.err.println("TraktRepo:getCW: getHiddenShows failed: ${e.message}")
        // Setting the shared flag tells the caller that this result set is partial, even though an
        // empty list is returned.
        snapshotIncomplete.set(true)
        AppLogger.breadcrumb(
            "Trakt",
            "cw_hidden_shows_failed error=${e.javaClass.simpleName}",
            "warning"
        )
        emptyList()
    }
}
