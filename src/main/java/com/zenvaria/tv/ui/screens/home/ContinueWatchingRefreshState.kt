/*
 * Helpers for the home screen's Continue Watching row and its tracking state.
 * validatedContinueWatchingEpisode decides which TV items need a season lookup. Once episodes are
 * loaded, it also decides whether an entry is hidden as unaired or gets an episode title. Tracking
 * settings and credential presence for the active profile are merged from three preference flows
 * into one state.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import com.zenvaria.tv.util.EpisodeAvailability
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Returns one entry per distinct (item id, season) key, such as two items from the same show and
 * season sharing one lookup; the value is the cached list, a fetched list, or null when the cache
 * misses in cacheOnly mode or the fetch throws.
 */
internal suspend fun loadContinueWatchingSeasons(
    items: List<ContinueWatchingItem>,
    cacheOnly: Boolean,
    peek: (tmdbId: Int, season: Int) -> List<Episode>?,
    fetch: suspend (tmdbId: Int, season: Int) -> List<Episode>?
): Map<Pair<Int, Int>, List<Episode>?> = coroutineScope {
    // Caps concurrent fetches at four; cache peeks take no permit.
    val requestPermits = Semaphore(4)
    val keys = items
        .mapNotNull { item ->
            val season = item.season?.takeIf { item.mediaType == MediaType.TV }
            season
                ?.takeUnless {
                    // Addon-sourced items and up-next items whose release date has not passed are
                    // skipped; given null episodes, the validator returns null only in that
                    // up-next case.
                    !item.addonNativeId.isNullOrBlank() ||
                        validatedContinueWatchingEpisode(item, null) == null
                }
                ?.let { item.id to it }
        }
        .distinct()
    // Every lookup starts before any await, so keys load in parallel.
    keys.associateWith { key ->
        val (id, season) = key
        async {
            peek(id, season) ?: if (cacheOnly) {
                null
            } else {
                requestPermits.withPermit {
                    // A failed fetch yields no episodes; cancellation still propagates.
                    try {
                        fetch(id, season)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }
    }.mapValues { (_, deferred) -> deferred.await() }
}

/**
 * Keys are scoped per profile, so profile a reads profile_a_sync_provider. Credentials become four
 * present-or-absent flags, so token values never enter the state. distinctUntilChanged drops a
 * state equal to the previous one, as when an unrelated key changes.
 */
internal fun observeHomeTrackingState(
    profiles: Flow<String>,
    settings: Flow<Preferences>,
    credentials: Flow<Preferences>
): Flow<HomeTrackingState> =
    combine(profiles, settings, credentials) { profileId, settingsPrefs, credentialPrefs ->
        val prefix = "profile_${profileId}_"
        HomeTrackingState(
            profileId,
            settingsPrefs[stringPreferencesKey("${prefix}sync_provider")],
            settingsPrefs[stringPreferencesKey(
                "${prefix}tracking_continue_read_mode_v2"
            )],
            listOf(
                "trakt_access_token",
                "simkl_access_token",
                "mdblist_api_key",
                "mdblist_access_token"
            ).map { key ->
                !credentialPrefs[stringPreferencesKey("${prefix}$key")].isNullOrBlank()
            },
            listOf(
                "tracking_preferences_updated_at_v3",
                "simkl_credential_updated_at_v3",
                "mdblist_credential_updated_at_v3"
            ).map { key ->
                settingsPrefs[longPreferencesKey("$prefix$key")]
            }
        )
    }.distinctUntilChanged()

internal fun preloadedHomeCategories(
    incoming: List<Category>,
    current: List<Category>
): List<Category> {
    // current is searched before incoming, so a populated row already shown wins; a row holding
    // any placeholder is never reused.
    val existing = (current + incoming)
        .firstOrNull { category ->
            category.id == "continue_watching" &&
                category.items.isNotEmpty() &&
                category.items.none { item -> item.isPlaceholder }
        }
    // Without a usable row, five placeholder cards with ids -1 to -5 stand in.
    val continueWatching = existing ?: Category(
        "continue_watching",
        "Continue Watching",
        List(5) { index -> MediaItem(id = -(index + 1), title = "", isPlaceholder = true) }
    )
    // The result always starts with exactly one Continue Watching row.
    return listOf(continueWatching) + incoming.filterNot { it.id == "continue_watching" }
}

internal fun validatedContinueWatchingEpisode(
    item: ContinueWatchingItem,
    episodes: List<Episode>?
): ContinueWatchingItem? {
    // Returns null to hide an entry, the item unchanged when it cannot be checked, or a copy with
    // a filled-in title.
    if (item.mediaType != MediaType.TV || item.season == null || item.episode == null) return item
    if (!item.addonNativeId.isNullOrBlank()) return item
    // Up-next entries are rejected by their own release date before any episode list is needed.
    if (item.isUpNext && item.releaseDate.isNotBlank()) {
        if (!EpisodeAvailability.hasAired(item.releaseDate)) return null
    }
    val loaded = episodes ?: return item
    val tmdbEpisode = loaded.firstOrNull { it.episodeNumber == item.episode } ?: return item
    // A missing air date is passed as allowed only for entries that are not up-next.
    if (!EpisodeAvailability.hasAired(
            tmdbEpisode.airDate,
            includeMissingDateAsReleased = !item.isUpNext
        )
    ) {
        return null
    }
    // An existing title is kept; the loaded name only fills a null.
    return item.copy(episodeTitle = item.episodeTitle ?: tmdbEpisode.name)
}
