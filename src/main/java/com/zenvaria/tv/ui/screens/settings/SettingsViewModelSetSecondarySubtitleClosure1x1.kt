package com.zenvaria.tv.ui.screens.settings

import unnamed.MutableKeyedStore

/**
 * Persists the secondary subtitle language under a key from a view model call.
 */
internal class SettingsViewModelSetSecondarySubtitleClosure1x1(
    private val viewModel: SettingsViewModel,
    private val language: String
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        store.put(viewModel.secondarySubtitleKey(), language)
    }
}
