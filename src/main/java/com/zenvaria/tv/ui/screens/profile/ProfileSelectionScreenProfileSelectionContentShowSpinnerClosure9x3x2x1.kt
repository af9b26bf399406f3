package com.zenvaria.tv.ui.screens.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.delay

/**
 * Reports whether the profile-switch loading spinner should be
 * visible. The spinner only appears if the switch is still in
 * progress after a 200ms delay.
 */
internal class ProfileSelectionScreenProfileSelectionContentShowSpinnerClosure9x3x2x1(
    private val uiState: ProfileUiState,
    private val isTransitioning: MutableState<Boolean>,
) : suspend (ProduceStateScope<Boolean>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<Boolean>) {
        if (!isTransitioning.value || !uiState.isSwitchingProfile) {
            scope.value = false
            return
        }
        // Short switches that finish within 200ms never show the spinner, which avoids a flash.
        delay(200L)
        // Both conditions are checked again after the delay, because the switch may have ended
        // while this coroutine was waiting.
        scope.value = isTransitioning.value && uiState.isSwitchingProfile
    }
}
