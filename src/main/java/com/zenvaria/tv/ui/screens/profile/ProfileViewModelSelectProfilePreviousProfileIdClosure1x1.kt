/*
 * Suspending lambda that returns the repository's active profile ID, which may be null; the scope
 * argument is not used.
 */
package com.zenvaria.tv.ui.screens.profile

import kotlinx.coroutines.CoroutineScope

internal class ProfileViewModelSelectProfilePreviousProfileIdClosure1x1(
    private val model: ProfileViewModel
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = model.profileRepository.getActiveProfileId()
}
