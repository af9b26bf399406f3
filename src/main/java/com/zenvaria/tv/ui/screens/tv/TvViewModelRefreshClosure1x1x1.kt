/*
 * Wraps the repository's snapshot load with the given force flags and the cleaning notice turned
 * off. Progress reaches the UI state only for a visible load when no channels are shown yet. Once
 * the channel list is ready, it is handed to collectRefreshedChannels.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvSnapshot
import kotlinx.coroutines.CoroutineScope

internal class TvViewModelRefreshClosure1x1x1(
    private val viewModel: TvViewModel,
    private val force: Boolean,
    private val forceEpg: Boolean,
    private val showLoading: Boolean,
    private val hasExistingChannels: Boolean
) : suspend (CoroutineScope) -> IptvSnapshot {

    override suspend fun invoke(scope: CoroutineScope): IptvSnapshot {
        return viewModel.iptvRepository.loadSnapshot(
            force = force,
            forceEpg = forceEpg,
            showCleaningNotice = false,
            onProgress = progress@{ progress ->
                if (!showLoading || hasExistingChannels) return@progress
                // A progress report without a percent keeps the last shown value, so 40 stays 40.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    isLoading = true,
                    loadingMessage = progress.message,
                    loadingPercent = progress.percent ?: viewModel._uiState.value.loadingPercent
                )
            },
            onChannelsReady = { list -> viewModel.collectRefreshedChannels(list) }
        )
    }
}
