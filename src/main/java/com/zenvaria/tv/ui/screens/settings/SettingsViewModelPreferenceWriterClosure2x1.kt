package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.ProfileManager

// Bound reference to ProfileManager.getProfileIdSync on the given receiver.
internal class SettingsViewModelPreferenceWriterClosure2x1(private val receiver: Any) : () -> String {
    /**
     * Throws ClassCastException if the receiver is not a ProfileManager; nothing checks the type
     * beforehand.
     */
    override fun invoke(): String =
        (receiver as ProfileManager).getProfileIdSync()
}
