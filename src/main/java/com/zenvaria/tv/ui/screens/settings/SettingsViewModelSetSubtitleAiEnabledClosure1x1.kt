package com.zenvaria.tv.ui.screens.settings

import unnamed.MutableKeyedStore

/**
 * Persists the AI subtitle enabled flag in the keyed store.
 */
internal class SettingsViewModelSetSubtitleAiEnabledClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        store.put(viewModel.subtitleAiEnabledKey, enabled)
    }
}
