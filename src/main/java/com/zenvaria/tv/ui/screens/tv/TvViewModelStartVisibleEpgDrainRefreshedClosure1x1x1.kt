package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelStartVisibleEpgDrainRefreshedClosure1x1x1(
    private val viewModel: TvViewModel,
    private val claimedIds: Set<String>
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {

    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? {
        // programsPerChannel equals the number of claimed ids, e.g. 4 ids request 4 programs per
        // channel.
        return try {
            viewModel.iptvRepository.refreshEpgForChannels(
                channelIds = claimedIds,
                programsPerChannel = claimedIds.size,
                forceRefresh = false
            )
        } catch (_: Throwable) {
            // Any error becomes null, so the caller sees no refreshed data instead of an
            // exception.
            null
        }
    }
}
