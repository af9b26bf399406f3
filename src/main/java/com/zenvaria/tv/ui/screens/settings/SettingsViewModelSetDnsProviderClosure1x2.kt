/*
 * Acts as a DataStore edit transform that stores the raw, unparsed captured string under the view
 * model's dnsProviderKey, replacing any earlier value.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsViewModelSetDnsProviderClosure1x2(
    private val viewModel: SettingsViewModel,
    private val value: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        store.set(viewModel.dnsProviderKey, value)
    }
}
