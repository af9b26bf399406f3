/*
 * Writes the captured mode string under DEVICE_MODE_OVERRIDE_KEY when run as a DataStore
 * preferences edit transform, replacing any earlier stored value.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.util.DEVICE_MODE_OVERRIDE_KEY
import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsViewModelSetDeviceModeOverrideClosure1x1(
    private val mode: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        store.set(DEVICE_MODE_OVERRIDE_KEY, mode)
    }
}
