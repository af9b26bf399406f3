/*
 * Adapts the watched-shows fetch to a suspend (CoroutineScope) function, so a caller can start it
 * as a coroutine body and later read its Result.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/** Reads the user's watched shows as a snapshot read, going through [traktCallWithAuthRetry]. */
internal class TraktRepositoryGetContinueWatchingWatchedShowsDeferredClosure2x1(
    private val repository: TraktRepository,
    private val rateLimited: AtomicBoolean
) : suspend (CoroutineScope) -> Result<List<TraktWatchedShow>> {

    override suspend fun invoke(scope: CoroutineScope): Result<List<TraktWatchedShow>> =
        traktSnapshotRead {
            // The rateLimited flag object comes from the caller, so every closure handed that same
            // flag shares one state.
            repository.traktCallWithAuthRetry(rateLimited, "watched shows") { token ->
                repository.getAllWatchedShows(token)
            }
        }
}
