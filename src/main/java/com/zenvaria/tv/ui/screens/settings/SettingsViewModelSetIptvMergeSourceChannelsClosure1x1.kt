/*
 * Coroutine block that forwards the captured flag to the view model's
 * iptvRepository.setMergeSourceChannels. The CoroutineScope argument is not used.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelSetIptvMergeSourceChannelsClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.iptvRepository.setMergeSourceChannels(enabled)
    }
}
