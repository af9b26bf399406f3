package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelStartVisibleEpgDrainRefreshedClosure1x1x2(
    private val viewModel: TvViewModel,
    private val claimedIds: Set<String>
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {

    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? {
        // programsPerChannel equals the claimed id count; 3 ids ask for 3 programs per channel.
        return try {
            viewModel.iptvRepository.refreshEpgForChannels(
                channelIds = claimedIds,
                programsPerChannel = claimedIds.size,
                forceRefresh = false
            )
        } catch (_: Throwable) {
            // Errors collapse to null, which callers handle like an empty refresh.
            null
        }
    }
}
