package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.util.DEVICE_MODE_OVERRIDE_KEY
import unnamed.MutableKeyedStore

/**
 * Stores the device mode override string unchanged under the shared DEVICE_MODE_OVERRIDE_KEY.
 */
internal class SettingsViewModelSetDeviceModeOverrideClosure1x1(
    private val mode: String
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        store.put(DEVICE_MODE_OVERRIDE_KEY, mode)
    }
}
