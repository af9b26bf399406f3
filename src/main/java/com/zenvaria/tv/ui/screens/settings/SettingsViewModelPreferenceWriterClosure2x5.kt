package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.CloudSyncRepository

// Bound reference to CloudSyncRepository.markLocalStateDirty on the given receiver.
internal class SettingsViewModelPreferenceWriterClosure2x5(private val receiver: Any) : () -> Unit {
    /**
     * Only flags local state as dirty; the upload happens later, and a non-CloudSyncRepository
     * receiver throws.
     */
    override fun invoke() {
        (receiver as CloudSyncRepository).markLocalStateDirty()
    }
}
