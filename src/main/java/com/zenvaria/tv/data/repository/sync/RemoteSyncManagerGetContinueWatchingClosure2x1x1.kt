/*
 * Turns one provider's continue-watching fetch into a Result, holding the items on success or the
 * caught exception on failure, with forceRefresh passed through unchanged.
 */
package com.zenvaria.tv.data.repository.sync

import com.zenvaria.tv.data.repository.ContinueWatchingItem
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

// Wraps one provider's continue-watching fetch so a failure does not abort the others.
internal class RemoteSyncManagerGetContinueWatchingClosure2x1x1(
    private val provider: RemoteSyncProvider,
    private val forceRefresh: Boolean
) : suspend (CoroutineScope) -> Result<List<ContinueWatchingItem>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<ContinueWatchingItem>> {
        return try {
            Result.success(provider.getContinueWatching(forceRefresh))
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped, so cancelling the surrounding work
            // still stops this fetch instead of showing up as a failed provider.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
