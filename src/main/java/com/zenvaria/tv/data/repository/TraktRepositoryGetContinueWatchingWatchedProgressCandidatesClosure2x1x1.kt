package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Builds a [ContinueWatchingCandidate] for one watched show from its next-up
 * episode in the Trakt show progress:
 *
 *  * Skips shows missing Trakt/TMDB ids and shows with no actionable next
 *    episode (nothing aired / fully caught up / specials excluded when the
 *    setting is off).
 *  * When the progress fetch fails, marks the snapshot incomplete, records the
 *    show's TMDB id in [failedProgressShows] and skips the show.
 *
 * A permit of [semaphore] is held for the whole build.
 * Returns null when the show should be excluded.
 */
internal class TraktRepositoryGetContinueWatchingWatchedProgressCandidatesClosure2x1x1(
    private val semaphore: Semaphore,
    private val watched: TraktWatchedShow,
    private val snapshotIncomplete: AtomicBoolean,
    private val failedProgressShows: ConcurrentHashMap.KeySetView<Int, Boolean>,
    private val includeSpecials: Boolean,
    private val repository: TraktRepository,
    private val rateLimited: AtomicBoolean
) : suspend (CoroutineScope) -> ContinueWatchingCandidate? {

    override suspend fun invoke(scope: CoroutineScope): ContinueWatchingCandidate? {
        semaphore.withPermit {
            val s = watched.show

            // Shows without both a Trakt id and a TMDB id are skipped, because the progress call
            // needs the first and the item is keyed by the second.
            val traktId = s.ids.trakt ?: return null
            val tmdbId = s.ids.tmdb ?: return null

            val progress = try {
                repository.traktCallWithAuthRetry(rateLimited, "show progress") { token ->
                    // Both specials flags follow the includeSpecials setting.
                    repository.traktApi.getShowProgress(
                        token,
                        repository.clientId,
                        "2",
                        traktId.toString(),
                        "false",
                        includeSpecials.toString(),
                        includeSpecials.toString()
                    )
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled parent scope stops this build instead of
                // being counted as a failed progress fetch.
                if (e is CancellationException) throw e
                System.err.println("TraktRepo:getCW: show progress failed for ${s.title}: ${e.message}")
                // Flagging the snapshot incomplete and recording the TMDB id lets callers tell a
                // skipped failure apart from a show that has no next episode.
                snapshotIncomplete.set(true)
                failedProgressShows.add(tmdbId)
                AppLogger.breadcrumb(
                    "Trakt", "cw_show_progress_failed error=${e.javaClass.simpleName}", "warning"
                )
                return null
            }

            // A next episode is used only while some aired episodes remain unwatched; season 0 is
            // dropped unless specials are included.
            val nextEpisode = progress.nextEpisode?.takeIf {
                progress.aired > 0 && progress.completed < progress.aired &&
                    (includeSpecials || it.season != 0)
            } ?: return null

            // Falls back to an empty string when no timestamp exists; whatever parseIso8601
            // returns for it becomes updatedAtMs.
            val watchedAt = progress.lastWatchedAt
                ?: watched.lastWatchedAt
                ?: watched.lastUpdatedAt
                ?: ""
            val watchedMs = repository.parseIso8601(watchedAt)

            // Capped at 99 so an in-progress show never reads as finished; for example, 9 of 10
            // aired gives 90, and completed above aired still gives 99.
            val progressPercent = (progress.completed.toFloat() / progress.aired * 100f)
                .toInt()
                .coerceIn(0, 99)

            val item = ContinueWatchingItem(
                id = tmdbId,
                title = s.title.orEmpty(),
                mediaType = MediaType.TV,
                progress = progressPercent,
                season = nextEpisode.season,
                episode = nextEpisode.number,
                episodeTitle = nextEpisode.title,
                year = s.year?.toString().orEmpty(),
                resumePositionSeconds = 0L,
                durationSeconds = 0L,
                updatedAtMs = watchedMs,
                totalEpisodes = progress.aired.coerceAtLeast(0),
                watchedEpisodes = progress.completed.coerceIn(
                    0,
                    progress.aired.coerceAtLeast(0)
                )
            )
            return ContinueWatchingCandidate(item, watchedAt)
        }
    }
}
