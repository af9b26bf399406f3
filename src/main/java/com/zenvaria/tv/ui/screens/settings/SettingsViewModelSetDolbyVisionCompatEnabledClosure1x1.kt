package com.zenvaria.tv.ui.screens.settings

import unnamed.MutableKeyedStore

/**
 * Persists the Dolby Vision compatibility flag in the keyed store under the view model's key.
 */
internal class SettingsViewModelSetDolbyVisionCompatEnabledClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        store.put(viewModel.dolbyVisionCompatKey, enabled)
    }
}
