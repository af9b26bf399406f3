/*
 * A preference edit that writes the chosen autoplay maximum size under the integer key the caller
 * supplies, replacing any earlier value.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class SettingsViewModelCycleAutoPlayMaxSizeClosure1x1(
    private val key: Preferences.Key<Int>,
    private val next: Int,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[key] = next
    }
}
