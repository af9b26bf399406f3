/*
 * Wraps a guide refresh for a fixed set of channel ids as a suspend function value; any exception
 * thrown by the repository call becomes a null result instead of propagating.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

// Refreshes the guide of the claimed favourite channels; a failure yields null.
internal class TvViewModelPrefetchVisibleCategoryEpgRefreshedClosure1x1(
    private val viewModel: TvViewModel,
    private val claimedIds: Set<String>
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {
    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? =
        runCatching {
            viewModel.iptvRepository.refreshEpgForChannels(claimedIds, claimedIds.size, false)
        }.getOrNull()
}
