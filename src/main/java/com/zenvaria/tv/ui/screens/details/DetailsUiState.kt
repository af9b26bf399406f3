/*
 * Holds the details screen's whole state as immutable values that the view model replaces and
 * DetailsScreen reads. DetailsUiState carries the loaded title and its side data: cast, similar
 * titles with their logos, collection, reviews, ratings and streaming services. It also holds
 * season and episode progress, the play target and the stream search. It starts with isLoading
 * true and every list empty. ResumeInfo and PlayTarget carry the same season, episode, position
 * and label that DetailsUiState keeps as play fields, and SeasonProgressResult wraps a map shaped
 * like seasonProgress.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.data.repository.MdbExternalRating
import com.zenvaria.tv.ui.screens.home.ToastType

/**
 * Everything the details screen shows for one title. Season numbers in [playSeason]/[playEpisode]
 * are display numbers; [playTmdbSeason]/[playTmdbEpisode] are the TMDB numbers they stand for
 * (they differ only for anime split into display seasons).
 */
data class DetailsUiState(
    val item: MediaItem? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    val errorToastType: ToastType? = null,
    val toastMessage: String? = null,
    val toastType: ToastType = ToastType.INFO,
    val imdbId: String? = null,
    val tvdbId: Int? = null,
    val logoUrl: String? = null,
    val cast: List<CastMember> = emptyList(),
    val similar: List<MediaItem> = emptyList(),
    /** Logo URLs of similar titles by "<mediaType>_<id>". */
    val similarLogos: Map<String, String> = emptyMap(),
    val reviews: List<Review> = emptyList(),
    val collectionId: Int? = null,
    val collectionName: String? = null,
    val collectionPosterPath: String? = null,
    val collectionItems: List<MediaItem> = emptyList(),
    val streamingServices: List<StreamingServiceUi> = emptyList(),
    val streamingRegion: String? = null,
    val inWatchlist: Boolean = false,
    /** Ratings of other sites (IMDb, Rotten Tomatoes ...) from the profile's MDBList account. */
    val mdbListRatings: List<MdbExternalRating> = emptyList(),
    /** The title is a saved YouTube video, so only its trailer plays. */
    val youTubeOnly: Boolean = false,
    val totalSeasons: Int = 0,
    val selectedSeason: Int = 1,
    /** (watched, total) episodes by season number. */
    val seasonProgress: Map<Int, Pair<Int, Int>> = emptyMap(),
    val episodes: List<Episode> = emptyList(),
    val isLoadingEpisodes: Boolean = false,
    val currentEpisodeIndex: Int = 0,
    val episodeProgress: Map<EpisodeIdentity, EpisodePlaybackProgress> = emptyMap(),
    val playSeason: Int? = null,
    val playEpisode: Int? = null,
    val playTmdbSeason: Int? = null,
    val playTmdbEpisode: Int? = null,
    val playLabel: String? = null,
    val playPositionMs: Long? = null,
    /** The play button's target is settled (resume and progress lookups have finished). */
    val playTargetReady: Boolean = false,
    val streams: List<StreamSource> = emptyList(),
    val streamsLoading: Boolean = false,
    val loadedAddons: Int = 0,
    val totalAddons: Int = 0,
    val subtitles: List<Subtitle> = emptyList(),
    val notices: List<String> = emptyList(),
    val hasStreamProvider: Boolean = true,
    val isLoadingPlugins: Boolean = false,
    val loadingPluginNames: Set<String> = emptySet(),
    val isRefreshingProgress: Boolean = false,
    val idleSyncRevision: Long = 0L
)

/** Where playback resumes: TMDB season/episode (null for movies), position and button label. */
data class ResumeInfo(
    val season: Int?,
    val episode: Int?,
    val positionMs: Long,
    val label: String
)

/** Watched and total episodes by season, as (watched, total). */
data class SeasonProgressResult(
    val progress: Map<Int, Pair<Int, Int>>
)

/** What the play button starts: TMDB season/episode (null for movies), label and position. */
data class PlayTarget(
    val season: Int?,
    val episode: Int?,
    val label: String,
    val positionMs: Long?
)

/** A streaming service that offers the title in [DetailsUiState.streamingRegion]. */
data class StreamingServiceUi(
    val name: String,
    val logoPath: String?
)

/** Saved position of one episode; [progress] is 0..1 of its duration. */
data class EpisodePlaybackProgress(
    val positionMs: Long,
    val durationMs: Long
) {
    // Position divided by duration, clamped to 0..1. For example, 1_800_000 ms of 3_600_000 ms
    // gives 0.5, and a position past the end gives 1. A zero or negative duration gives 0 instead
    // of dividing by it.
    val progress: Float
        get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
}
