/*
 * Suspend closure with no state of its own; each call just runs the view model's account-info load
 * once.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.CoroutineScope

/** After a finished IPTV load: reads the account status of the portals for the sources list. */
internal class SettingsViewModelRefreshIptvClosure1x1x2x1(
    private val viewModel: SettingsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadIptvAccountInfo()
    }
}
