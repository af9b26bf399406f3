package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelStartVisibleEpgDrainRefreshedClosure1x1x1(
    private val viewModel: TvViewModel,
    private val claimedIds: Set<String>
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {

    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? {
        // Every claimed id is refreshed: the channel cap equals the number of claimed ids.
        return try {
            viewModel.iptvRepository.refreshEpgForChannels(claimedIds, claimedIds.size, false)
        } catch (_: Throwable) {
            // Any error becomes null, so the caller sees no refreshed data instead of an
            // exception.
            null
        }
    }
}
