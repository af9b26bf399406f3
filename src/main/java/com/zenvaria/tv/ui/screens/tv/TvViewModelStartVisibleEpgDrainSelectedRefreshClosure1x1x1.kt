package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope

// Refreshes the EPG of the claimed channels; any failure yields null instead of propagating.
internal class TvViewModelStartVisibleEpgDrainSelectedRefreshClosure1x1x1(
    private val viewModel: TvViewModel,
    private val claimedIds: Set<String>
) : suspend (CoroutineScope) -> Map<String, IptvNowNext>? {
    override suspend fun invoke(scope: CoroutineScope): Map<String, IptvNowNext>? {
        // runCatching also catches CancellationException, so a cancelled refresh returns null here
        // rather than cancelling the caller.
        return runCatching {
            viewModel.iptvRepository.refreshEpgForChannels(claimedIds, 1, false)
        }.getOrNull()
    }
}
