/*
 * Coroutine block that hands the captured flag to iptvRepository.setStartLastChannel. It ignores
 * its CoroutineScope argument and returns nothing itself.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelSetIptvStartLastChannelClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.iptvRepository.setStartLastChannel(enabled)
    }
}
