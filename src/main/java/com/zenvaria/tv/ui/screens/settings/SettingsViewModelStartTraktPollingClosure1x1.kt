/*
 * After a two-second pause, updates the view model's UI state by calling dismissTraktSuccess for
 * this device code.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.TraktDeviceCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SettingsViewModelStartTraktPollingClosure1x1(
    private val viewModel: SettingsViewModel,
    private val deviceCode: TraktDeviceCode
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Keeps the success state visible for a moment before dismissing it.
        delay(2_000)
        // The state is read after the delay, so changes made during the wait are kept.
        viewModel._uiState.value = viewModel._uiState.value.dismissTraktSuccess(deviceCode.deviceCode)
    }
}
