/*
 * Holds one continue-watching entry and turns it into a MediaItem for display. It works out a
 * resume time, a subtitle, a next-episode marker and the remaining time from the stored progress
 * fields. The Context is optional: with one, subtitles come from string resources; with null,
 * English fallback text is used.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.NextEpisode

/**
 * progress is read as a percentage (0–100) throughout toMediaItem; displaySeason and
 * displayEpisode default to the stored season and episode unless given.
 */
data class ContinueWatchingItem(
    val id: Int,
    val title: String,
    val mediaType: MediaType,
    val progress: Int,
    val resumePositionSeconds: Long = 0L,
    val durationSeconds: Long = 0L,
    val season: Int? = null,
    val episode: Int? = null,
    val displaySeason: Int? = season,
    val displayEpisode: Int? = episode,
    val episodeTitle: String? = null,
    val backdropPath: String? = null,
    val episodeStillPath: String? = null,
    val posterPath: String? = null,
    val streamKey: String? = null,
    val streamAddonId: String? = null,
    val streamTitle: String? = null,
    val year: String = "",
    val releaseDate: String = "",
    val isUpNext: Boolean = false,
    val overview: String = "",
    val imdbRating: String = "",
    val tmdbRating: String = "",
    val duration: String = "",
    val budget: Long? = null,
    val updatedAtMs: Long = 0L,
    // Total episode count; 0 when unknown.
    val totalEpisodes: Int = 0,
    val watchedEpisodes: Int = 0,
    val addonNativeId: String? = null,
    val addonNativeAddonId: String? = null,
    val addonNativeType: String? = null
) {
    fun toMediaItem(context: Context? = null): MediaItem {
        val runtimeSeconds = when {
            // A stored duration takes priority; otherwise the runtime is derived from the duration
            // label text.
            durationSeconds > 0L -> durationSeconds
            else -> parseRuntimeLabelSeconds(duration)
        }
        // Up-next entries, 0% and 90% or more all count as not in progress, so they get no
        // remaining-time badge.
        val isInProgress = !isUpNext && progress in 1..89
        // Without a stored position, estimate one from the progress percentage.
        val resumeSeconds = when {
            resumePositionSeconds > 0L -> resumePositionSeconds
            // Estimate example: runtime 3600s at progress 25 gives 900s. Progress of 5 or less
            // gives no resume time, and coerceAtLeast keeps any estimate at 1 second or more.
            !isUpNext && runtimeSeconds > 0L && progress > 5 ->
                (runtimeSeconds * progress / 100L).coerceAtLeast(1L)
            else -> 0L
        }
        val resumeLabel = if (resumeSeconds > 0L) formatResumeClock(resumeSeconds) else null
        val progressLabel = if (mediaType == MediaType.TV && season != null && episode != null) {
            // Display numbers, when set, replace the stored season and episode in the label only;
            // NextEpisode still receives both.
            val labelSeason = displaySeason ?: season
            val labelEpisode = displayEpisode ?: episode
            val seasonLabel = context?.getString(R.string.continue_season_episode, labelSeason, labelEpisode)
                ?: "Continue S${labelSeason}E$labelEpisode"
            if (!resumeLabel.isNullOrBlank()) {
                // With a Context, the localized text holds only the resume time, not the season
                // and episode.
                context?.getString(R.string.continue_from, resumeLabel) ?: "$seasonLabel from $resumeLabel"
            } else {
                seasonLabel
            }
        } else if (mediaType == MediaType.MOVIE) {
            if (!resumeLabel.isNullOrBlank()) {
                context?.getString(R.string.continue_from, resumeLabel) ?: "Continue from $resumeLabel"
            } else {
                context?.getString(R.string.continue_label) ?: "Continue"
            }
        } else {
            // TV entries missing a season or episode also fall through to this generic label.
            context?.getString(R.string.component_label_tv_series) ?: "TV Series"
        }

        val nextEpisode = if (this.mediaType == MediaType.TV && this.season != null && this.episode != null) {
            NextEpisode(
                0,
                this.season,
                this.episode,
                this.episodeTitle ?: "Episode ${this.episode}",
                displaySeasonNumber = this.displaySeason,
                displayEpisodeNumber = this.displayEpisode
            )
        } else {
            null
        }

        val rating = when {
            // The TMDB rating wins when not blank; the output's imdbRating is always left empty.
            !this.tmdbRating.isNullOrBlank() -> this.tmdbRating
            else -> this.imdbRating.orEmpty()
        }
        // The poster falls back to the backdrop, then to an empty string.
        val poster = this.posterPath ?: this.backdropPath.orEmpty()
        // Only a stored resume position is used here, not the estimate. For example, runtime 3600s
        // with a stored 1000s leaves 2600s. Without a stored position, runtime 3600s at progress
        // 40 leaves 2160s.
        val remainingSeconds = if (runtimeSeconds > 0L && resumePositionSeconds > 0L) {
            (runtimeSeconds - resumePositionSeconds).coerceAtLeast(0L)
        } else if (isInProgress && runtimeSeconds > 0L) {
            ((runtimeSeconds * (100 - progress)) / 100L).coerceAtLeast(0L)
        } else 0L

        return MediaItem(
            id = this.id,
            title = this.title,
            subtitle = progressLabel,
            overview = this.overview,
            year = this.year,
            releaseDate = this.releaseDate,
            rating = rating,
            imdbRating = "",
            duration = this.duration,
            mediaType = this.mediaType,
            image = poster,
            backdrop = this.backdropPath,
            episodeStill = this.episodeStillPath,
            progress = this.progress,
            nextEpisode = nextEpisode,
            budget = this.budget,
            timeRemainingMinutes = if (isInProgress) wholeMinutesRemaining(remainingSeconds) else null,
            hidePrimaryMetaBadges = isInProgress,
            totalEpisodes = if (this.mediaType == MediaType.TV && this.totalEpisodes > 0) this.totalEpisodes else null,
            watchedEpisodes = if (this.mediaType == MediaType.TV && this.watchedEpisodes > 0 && this.totalEpisodes > 0) {
                // Watched episodes are capped at the total, so 12 watched of 10 becomes 10.
                this.watchedEpisodes.coerceAtMost(this.totalEpisodes)
            } else null,
            addonNativeId = addonNativeId,
            addonNativeAddonId = addonNativeAddonId,
            addonNativeType = addonNativeType
        )
    }
}
