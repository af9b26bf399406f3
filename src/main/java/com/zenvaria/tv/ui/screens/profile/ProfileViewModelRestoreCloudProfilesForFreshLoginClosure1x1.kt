/*
 * Runs on each auth-state change and restores cloud profiles for a newly signed-in user who has no
 * meaningful local profiles, then publishes what the repository holds. lastInitialRestoreUserId,
 * shared with the view model, keeps one user from being restored twice until sign-out clears it.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.repository.AuthState
import com.zenvaria.tv.data.repository.CloudSyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileViewModelRestoreCloudProfilesForFreshLoginClosure1x1(
    private val viewModel: ProfileViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        // Clearing the marker lets the same user restore again after signing back in.
        if (value !is AuthState.Authenticated) {
            viewModel.lastInitialRestoreUserId = null
            if (viewModel._uiState.value.isLoading) {
                viewModel.loadProfiles()
            }
            return
        }
        val userId = value.userId
        if (viewModel.lastInitialRestoreUserId == userId) return
        // During a cloud auth operation the user is marked handled without restoring.
        if (viewModel._uiState.value.isCloudAuthWorking) {
            viewModel.lastInitialRestoreUserId = userId
            return
        }
        // The id is left unrecorded here, so this check runs again on the next authenticated
        // emission.
        if (viewModel.cloudSyncRepository.hasMeaningfulLocalProfiles()) {
            return
        }

        viewModel.lastInitialRestoreUserId = userId
        // A failed read counts as no profiles, so the spinner shows.
        val hasExistingProfiles = runCatching { viewModel.profileRepository.getProfiles() }
            .getOrNull()
            ?.isNotEmpty() == true
        if (!hasExistingProfiles) {
            viewModel._uiState.value = viewModel._uiState.value.copy(isLoading = true)
        }

        // Worst case is two 18000 ms attempts plus the 1200 ms pause, about 37 s.
        val restoreResult = viewModel.pullCloudProfilesWithRetry(18000L)
        val profiles = viewModel.profileRepository.getProfiles()
        val activeProfile = viewModel.profileRepository.getActiveProfile()
        viewModel._uiState.value = viewModel._uiState.value.copy(
            profiles = profiles,
            activeProfile = activeProfile,
            isLoading = false,
            cloudRestoreFailed = restoreResult == CloudSyncRepository.RestoreResult.FAILED,
        )
    }
}
