/*
 * Decides whether a next episode may play by loading its TMDB season, finding the exact season and
 * episode pair, and comparing its air date with today's date from the injected clock. Each failed
 * step returns a distinct block reason instead of throwing, so a caller only sees Allowed or
 * Blocked. Coroutine cancellation is the one exception it lets escape.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.api.TmdbSeasonDetails
import com.zenvaria.tv.data.model.EpisodeIdentity

import java.time.Clock
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.concurrent.CancellationException

/** Fails closed unless the actual requested episode has a parseable, non-future TMDB air date. */
internal class NextEpisodeAirDateResolver(
    private val loadSeason: suspend (Int, Int) -> TmdbSeasonDetails,
    private val clock: Clock,
) {
    suspend fun resolve(tmdbId: Int, target: EpisodeIdentity): NextEpisodeAirDateResolution {
        val season = try {
            loadSeason(tmdbId, target.tmdbSeason)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            return NextEpisodeAirDateResolution.Blocked(
                NextEpisodeAirDateBlockReason.MetadataUnavailable,
            )
        }

        // Both numbers must match, so an episode listed under another season number in the payload
        // never satisfies the target.
        val episode = season.episodes.firstOrNull { episode ->
            episode.seasonNumber == target.tmdbSeason && episode.episodeNumber == target.tmdbEpisode
        } ?: return NextEpisodeAirDateResolution.Blocked(
            NextEpisodeAirDateBlockReason.MissingEpisode,
        )

        // A null or whitespace-only air date both give MissingAirDate.
        val rawAirDate = episode.airDate?.trim().orEmpty()
        if (rawAirDate.isEmpty()) {
            return NextEpisodeAirDateResolution.Blocked(
                NextEpisodeAirDateBlockReason.MissingAirDate,
            )
        }

        return try {
            val airDate = LocalDate.parse(rawAirDate)
            // LocalDate.parse accepts only ISO year-month-day text; an episode airing today is
            // allowed, while one airing tomorrow, in the clock's zone, is FutureAirDate.
            if (airDate.isAfter(LocalDate.now(clock))) {
                NextEpisodeAirDateResolution.Blocked(
                    NextEpisodeAirDateBlockReason.FutureAirDate,
                )
            } else {
                NextEpisodeAirDateResolution.Allowed
            }
        } catch (error: DateTimeParseException) {
            // Any text that is not a plain ISO date, such as one with a time part, ends here.
            NextEpisodeAirDateResolution.Blocked(
                NextEpisodeAirDateBlockReason.MalformedAirDate,
            )
        }
    }
}
