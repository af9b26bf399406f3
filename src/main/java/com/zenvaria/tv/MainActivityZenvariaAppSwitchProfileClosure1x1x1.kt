/*
 * Suspend block that resets the app to the default profile. It clears the per-profile caches in
 * the Trakt, watch history, watchlist and IPTV repositories, sets the current profile id and name
 * to "default", and clears the active profile.
 */
package com.zenvaria.tv

import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import kotlinx.coroutines.CoroutineScope

internal class MainActivityZenvariaAppSwitchProfileClosure1x1x1(
    private val traktRepository: TraktRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val watchlistRepository: WatchlistRepository,
    private val iptvRepository: IptvRepository,
    private val profileManager: ProfileManager,
    private val profileRepository: ProfileRepository
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The steps run one after another, so if one throws, the later ones are skipped.
        traktRepository.clearAllProfileCaches()
        watchHistoryRepository.clearProfileCaches()
        watchlistRepository.clearWatchlistCache()
        iptvRepository.invalidateCache()
        profileManager.setCurrentProfileId("default")
        profileManager.setCurrentProfileName("default")
        profileRepository.clearActiveProfile()
    }
}
