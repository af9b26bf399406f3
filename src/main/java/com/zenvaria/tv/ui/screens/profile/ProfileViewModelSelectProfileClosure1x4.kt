package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ProfileViewModelSelectProfileClosure1x4(
    private val model: ProfileViewModel,
    private val profile: Profile
) : suspend (CoroutineScope) -> Unit {
    /**
     * The active profile is checked after the 45-second delay because the user may switch profiles
     * while waiting. Prefetch failures are swallowed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait before prefetching fresh data, then only proceed if the profile is still active.
        delay(45_000L)
        if (model.profileRepository.getActiveProfileId() != profile.id) return
        runCatching { model.iptvRepository.prefetchFreshStartupData() }
    }
}
