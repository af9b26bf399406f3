package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelStartVisibleEpgDrainRefreshedClosure1x1x2(
    private val viewModel: TvViewModel,
    private val claimedIds: Set<String>
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {

    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? {
        // Every claimed id is refreshed: the channel cap equals the claimed id count.
        return try {
            viewModel.iptvRepository.refreshEpgForChannels(claimedIds, claimedIds.size, false)
        } catch (_: Throwable) {
            // Errors collapse to null, which callers handle like an empty refresh.
            null
        }
    }
}
