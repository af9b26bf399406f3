/*
 * Runs one edit on the context's effectiveSettingsDataStore that reads the passed-in key, copies
 * its value to ACCENT_COLOR_KEY and then deletes it.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import com.zenvaria.tv.util.ACCENT_COLOR_KEY
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelLoadSettingsClosure1x3(
    private val viewModel: SettingsViewModel,
    private val oldFocusBorderColorKey: Preferences.Key<String>,
) : suspend (CoroutineScope) -> Unit {
    // Moves a stored legacy focus border color over to the accent color key.
    override suspend fun invoke(scope: CoroutineScope) {
        // Copy and removal run inside one edit call; if the old key has no value, the edit returns
        // early and changes nothing.
        viewModel.context.effectiveSettingsDataStore.edit { prefs ->
            val oldValue = prefs[oldFocusBorderColorKey] ?: return@edit
            prefs[ACCENT_COLOR_KEY] = oldValue
            // Deleting the old key means a later run finds nothing to copy, so it cannot overwrite
            // an accent color set since then.
            prefs.remove(oldFocusBorderColorKey)
        }
    }
}
