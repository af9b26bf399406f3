/*
 * Runs the Trakt "watching now" lookup for continue watching, passing the shared rate-limit flag
 * and a nested lambda object to the repository's auth-retry call. Any other error becomes a
 * warning breadcrumb and a null result.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

internal class TraktRepositoryGetContinueWatchingWatchingNowDeferredClosure2x1(
    private val repo: TraktRepository,
    private val rateLimited: AtomicBoolean
) : suspend (CoroutineScope) -> ContinueWatchingCandidate? {
    override suspend fun invoke(scope: CoroutineScope): ContinueWatchingCandidate? {
        return try {
            repo.traktCallWithAuthRetry(
                rateLimited,
                "watching now",
                TraktRepositoryGetContinueWatchingWatchingNowDeferredClosure2x1x1(repo)
            )
        } catch (e: Exception) {
            // Cancellation must keep propagating instead of turning into null.
            if (e is CancellationException) throw e
            AppLogger.breadcrumb("Trakt", "cw_watching_now_failed error=${e.javaClass.simpleName}", "warning")
            null
        }
    }
}
