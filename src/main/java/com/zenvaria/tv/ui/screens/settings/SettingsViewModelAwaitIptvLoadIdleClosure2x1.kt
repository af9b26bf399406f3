/*
 * A predicate that is true once the state reports that IPTV loading has finished.
 */
package com.zenvaria.tv.ui.screens.settings

internal class SettingsViewModelAwaitIptvLoadIdleClosure2x1 : suspend (SettingsUiState) -> Boolean {
    override suspend fun invoke(state: SettingsUiState): Boolean =
        !state.isIptvLoading
}
