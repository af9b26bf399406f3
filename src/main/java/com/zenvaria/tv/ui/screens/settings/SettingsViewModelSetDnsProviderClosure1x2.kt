package com.zenvaria.tv.ui.screens.settings

import unnamed.MutableKeyedStore

/**
 * Persists the raw DNS provider string under the view model's key, separate from applying it to
 * OkHttpProvider.
 */
internal class SettingsViewModelSetDnsProviderClosure1x2(
    private val viewModel: SettingsViewModel,
    private val value: String
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        store.put(viewModel.dnsProviderKey, value)
    }
}
