/*
 * Resolves one channel by id, choosing between the repository's paged channel store and the
 * in-memory snapshot list. Large snapshots, or a store holding more than 10000 channels, use the
 * paged lookup. Otherwise a linear search of the snapshot is used.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelLookupChannelByIdClosure2(
    private val state: TvUiState,
    private val model: TvViewModel,
    private val id: String
) : suspend (CoroutineScope) -> IptvChannel? {
    override suspend fun invoke(scope: CoroutineScope): IptvChannel? {
        // When the snapshot already counts as large, the store count is never queried.
        if (isLargeIptvList(state.snapshot.channels.size)) {
            return model.iptvRepository.pagedChannelsByIds(listOf(id)).firstOrNull()
        }
        // A failing store count falls back to searching the in-memory snapshot
        val usePagedStore = try {
            model.iptvRepository.pagedChannelStoreCount() > 10000
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine does not fall through to the
            // snapshot search.
            if (e is CancellationException) throw e
            false
        }
        if (usePagedStore) {
            return model.iptvRepository.pagedChannelsByIds(listOf(id)).firstOrNull()
        }
        // Null when no snapshot channel has this id.
        return state.snapshot.channels.firstOrNull { it.id == id }
    }
}
