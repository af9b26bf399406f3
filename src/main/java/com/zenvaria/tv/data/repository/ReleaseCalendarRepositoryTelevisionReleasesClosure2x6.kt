/*
 * Merges the episodes of each arriving season into a shared map keyed by season and episode
 * number, and republishes the month's dates after every merge. The mutex serializes concurrent
 * season callbacks, so updating the map, updating the incomplete flag and publishing happen as one
 * step.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbEpisode
import com.zenvaria.tv.data.api.TmdbSeasonDetails
import java.time.YearMonth
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ReleaseCalendarRepositoryTelevisionReleasesClosure2x6(
    private val episodeMutex: Mutex,
    private val incompleteSeasons: AtomicReference<Boolean?>,
    private val knownEpisodes: LinkedHashMap<Pair<Int, Int>, TmdbEpisode>,
    private val onProgress: suspend (CalendarMonthResult) -> Unit,
    private val title: CalendarWatchlistTitle,
    private val month: YearMonth,
    private val timezone: ZoneId
) : suspend (TmdbSeasonDetails?) -> Unit {
    // A missing season marks the result as incomplete; known episodes are republished after each season.
    override suspend fun invoke(details: TmdbSeasonDetails?) {
        episodeMutex.withLock {
            // A repeated pair of season and episode numbers replaces the earlier episode, but the
            // entry keeps its first insertion position in the LinkedHashMap.
            details
                ?.episodes
                .orEmpty()
                .forEach { episode ->
                    knownEpisodes[Pair(episode.seasonNumber, episode.episodeNumber)] = episode
                }
            // Once set, the flag stays true: the arrivals valid, null, valid give false, then
            // true, then true, and the initial null reads as not incomplete.
            incompleteSeasons.set(
                incompleteSeasons.get() == true || details == null
            )
            // publishDates receives the shared map and flag themselves, and because it runs inside
            // the lock, each update it sees is consistent.
            publishDates(
                onProgress = onProgress,
                title = title,
                episodesByIdentity = knownEpisodes,
                month = month,
                timezone = timezone,
                incomplete = incompleteSeasons
            )
        }
    }
}
