/*
 * Decides whether profile selection can be skipped by reading the stored setting once and
 * publishing the result to a Compose state. When skipping, it first makes sure a profile is
 * active.
 */
package com.zenvaria.tv

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.util.SKIP_PROFILE_SELECTION_KEY
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class MainActivityOnCreateClosure4x1x1(
    private val activity: MainActivity,
    private val skipProfileSelectionState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Takes only the first settings snapshot, and a missing key counts as false.
        val skipProfileSelection = activity.settingsDataStore.data
            .first()[SKIP_PROFILE_SELECTION_KEY] ?: false
        // When the setting is off, no profile lookup happens.
        if (!skipProfileSelection) {
            skipProfileSelectionState.value = false
            return
        }
        val profileRepository = activity.profileRepository.get()
        if (profileRepository.getActiveProfile() == null) {
            // No active profile: fall back to the most recently used one, or a default profile.
            val switchProfile = profileRepository.getProfiles()
                .maxByOrNull { it.lastUsedAt }
                ?: profileRepository.createDefaultProfileIfNeeded()
            // If neither the profile list nor the default creation yields a profile, no active
            // profile is set.
            switchProfile?.let { profileRepository.setActiveProfile(it.id) }
        }
        skipProfileSelectionState.value = true
    }
}
