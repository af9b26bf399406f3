/*
 * A preference edit that stores the chosen accent color value under the accent color key and
 * overwrites any earlier value.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.util.ACCENT_COLOR_KEY

internal class SettingsViewModelCycleAccentColorClosure1x1(
    private val next: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[ACCENT_COLOR_KEY] = next
    }
}
