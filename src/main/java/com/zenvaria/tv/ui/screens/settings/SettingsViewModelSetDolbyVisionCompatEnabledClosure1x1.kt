/*
 * Acts as a DataStore edit transform that writes the captured flag under the view model's
 * dolbyVisionCompatKey, overwriting whatever value was stored before.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsViewModelSetDolbyVisionCompatEnabledClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        store.set(viewModel.dolbyVisionCompatKey, enabled)
    }
}
