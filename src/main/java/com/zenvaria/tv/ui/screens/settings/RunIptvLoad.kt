/*
 * Copies an IPTV load progress update into settings UI state, marking the load running and keeping
 * the last percent when absent.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.IptvLoadProgress

internal fun SettingsViewModel.updateLoadProgress(progress: IptvLoadProgress) {
    _uiState.value = _uiState.value.copy(
        iptvLoadInProgress = true,
        iptvProgressText = progress.message,
        iptvProgressPercent = progress.percent ?: _uiState.value.iptvProgressPercent
    )
}
