package com.zenvaria.tv.data.repository.sync

import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

// A failing provider yields an empty set instead of failing the whole read.
internal class RemoteSyncManagerReadSetsClosure2x1x1<T>(
    private val block: suspend (RemoteSyncProvider) -> Set<T>,
    private val provider: RemoteSyncProvider
) : suspend (CoroutineScope) -> Set<T> {
    /**
     * Cancellation must escape. Any other exception becomes an empty set, so a failing provider
     * looks the same as one with no entries.
     */
    override suspend fun invoke(scope: CoroutineScope): Set<T> {
        return try {
            block(provider)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            emptySet<T>()
        }
    }
}
