package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.CoroutineScope

internal class ProfileViewModelSelectProfileClosure1x3(
    private val model: ProfileViewModel,
    private val profile: Profile
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs after a profile is selected, and skips the warm-up when another profile became active
     * meanwhile. It reads only from cache, so no network work is started.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Only warm up if the selected profile is still the active one; failures are ignored.
        if (model.profileRepository.getActiveProfileId() != profile.id) return
        runCatching { model.iptvRepository.warmupFromCacheOnly() }
    }
}
