/*
 * Writes the captured flag, inside a DataStore edit, under the key returned by the view model's
 * includeSpecialsKey(), which is called each time the transform runs.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsViewModelSetIncludeSpecialsClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        store.set(viewModel.includeSpecialsKey(), enabled)
    }
}
