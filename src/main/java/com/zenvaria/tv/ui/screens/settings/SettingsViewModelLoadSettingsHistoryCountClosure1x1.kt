/*
 * Counts continue-watching entries by loading the whole list from the watch history repository and
 * taking its size, giving 0 when it is empty.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelLoadSettingsHistoryCountClosure1x1(
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int =
        viewModel.watchHistoryRepository.getContinueWatching().size
}
