package com.zenvaria.tv.ui.screens.settings

import unnamed.MutableKeyedStore

/**
 * Persists the AI subtitle auto select flag in the keyed store.
 */
internal class SettingsViewModelSetSubtitleAiAutoSelectClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        store.put(viewModel.subtitleAiAutoSelectKey, enabled)
    }
}
