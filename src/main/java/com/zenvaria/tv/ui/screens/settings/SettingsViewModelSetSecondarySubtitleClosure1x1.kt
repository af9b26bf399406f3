/*
 * Acts as a DataStore edit transform that stores the captured language string under the key from
 * secondarySubtitleKey(), which is evaluated each time the transform runs.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsViewModelSetSecondarySubtitleClosure1x1(
    private val viewModel: SettingsViewModel,
    private val language: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        store.set(viewModel.secondarySubtitleKey(), language)
    }
}
