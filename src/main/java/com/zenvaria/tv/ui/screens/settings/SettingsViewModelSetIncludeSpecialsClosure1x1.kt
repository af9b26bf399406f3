package com.zenvaria.tv.ui.screens.settings

import unnamed.MutableKeyedStore

/**
 * Persists the include specials flag, with the key coming from a view model call, not a field.
 */
internal class SettingsViewModelSetIncludeSpecialsClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        store.put(viewModel.includeSpecialsKey(), enabled)
    }
}
