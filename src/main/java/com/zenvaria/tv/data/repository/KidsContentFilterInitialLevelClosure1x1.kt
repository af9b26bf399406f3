/*
 * Looks up the active profile through the filter's profile repository and returns its kids level,
 * or null when no profile is active.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.KidsAgeLevel
import kotlinx.coroutines.CoroutineScope

internal class KidsContentFilterInitialLevelClosure1x1(
    private val filter: KidsContentFilter,
) : suspend (CoroutineScope) -> KidsAgeLevel? {
    override suspend fun invoke(scope: CoroutineScope): KidsAgeLevel? =
        filter.profileRepository.getActiveProfile()?.kidsLevel
}
