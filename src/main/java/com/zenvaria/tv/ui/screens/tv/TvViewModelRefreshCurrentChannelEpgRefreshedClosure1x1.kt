/*
 * Refreshes EPG for the claimed channel ids, with the limit set to their count. It asks for full
 * catch-up history only when needsFullHistory is set.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelRefreshCurrentChannelEpgRefreshedClosure1x1(
    private val viewModel: TvViewModel,
    private val claimedIds: Set<String>,
    private val needsFullHistory: Boolean
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {

    // A failed refresh yields null.
    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? {
        return runCatching {
            viewModel.iptvRepository.refreshEpgForChannels(claimedIds, claimedIds.size, needsFullHistory)
        }.getOrNull()
    }
}
