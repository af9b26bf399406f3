/*
 * Checks the MDBList session with a five-second cap and stores the username or a failure flag in
 * settings UI state.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class SettingsViewModelRefreshIntegrationUsernamesClosure1x2(
    private val model: SettingsViewModel,
    private val profileId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = withTimeoutOrNull<Result<String?>>(5_000L) {
            model.mdbListRepository.checkSession()
        }
        // Drops the result if the profile changed or MDBList was disconnected while waiting.
        if (model.profileManager.getProfileIdSync() != profileId || !model._uiState.value.isMdbListConnected) return
        // A timeout gives null, which clears the username without flagging failure.
        model._uiState.value = model._uiState.value.copy(
            mdbListUsername = result?.getOrNull(),
            mdbListVerificationFailed = result != null && result.isFailure
        )
    }
}
