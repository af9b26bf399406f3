package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelRefreshCatchupHistoryForChannelRefreshedClosure1x1(
    private val viewModel: TvViewModel,
    private val claimedIds: Set<String>
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {

    // A failed refresh yields null.
    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? {
        // Always asks for the full catch-up table, since this path serves history for the claimed
        // channels.
        return runCatching {
            viewModel.iptvRepository.refreshEpgForChannels(
                channelIds = claimedIds,
                maxChannels = claimedIds.size,
                preferFullCatchupHistory = true
            )
        }.getOrNull()
    }
}
