/*
 * Coroutine body that stores the given profile's id as the active profile in the profile
 * repository.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.CoroutineScope

internal class ProfileViewModelSelectProfileClosure1x2(
    private val viewModel: ProfileViewModel,
    private val profile: Profile,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.profileRepository.setActiveProfile(profile.id)
    }
}
