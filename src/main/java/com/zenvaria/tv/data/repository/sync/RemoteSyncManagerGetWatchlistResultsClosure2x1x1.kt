package com.zenvaria.tv.data.repository.sync

import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

// A failing provider yields null instead of failing the whole watchlist load.
internal class RemoteSyncManagerGetWatchlistResultsClosure2x1x1(
    private val provider: RemoteSyncProvider
) : suspend (CoroutineScope) -> RemoteWatchlistResult? {
    /**
     * Cancellation is rethrown so the scope can stop. Any other exception yields null, which
     * callers must treat as a missing result.
     */
    override suspend fun invoke(scope: CoroutineScope): RemoteWatchlistResult? {
        return try {
            provider.getWatchlist()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }
}
