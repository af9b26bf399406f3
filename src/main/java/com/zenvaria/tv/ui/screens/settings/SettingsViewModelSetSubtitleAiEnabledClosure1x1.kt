/*
 * Acts as a DataStore edit transform that writes the captured flag under subtitleAiEnabledKey,
 * replacing any earlier value and leaving other preferences untouched.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsViewModelSetSubtitleAiEnabledClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        store.set(viewModel.subtitleAiEnabledKey, enabled)
    }
}
