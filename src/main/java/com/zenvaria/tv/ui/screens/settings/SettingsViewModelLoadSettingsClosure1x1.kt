/*
 * An edit step on the given preferences that stores true under the key returned by
 * viewModel.autoPlaySingleSourceKey(), touching no other entry.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsViewModelLoadSettingsClosure1x1(
    private val viewModel: SettingsViewModel,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[viewModel.autoPlaySingleSourceKey()] = true
    }
}
