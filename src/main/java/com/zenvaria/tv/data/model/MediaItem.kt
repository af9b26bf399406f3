package com.zenvaria.tv.data.model

/**
 * A title shown on cards, rows and details: a movie or series from TMDB, an add-on, a home
 * server or a list.
 */
data class MediaItem(
    val id: Int,
    val title: String,
    val subtitle: String = "",
    val overview: String = "",
    val year: String = "",
    val releaseDate: String = "",
    val rating: String = "",
    val imdbRating: String = "",
    val tmdbRating: String = "",
    val duration: String = "",
    val mediaType: MediaType = MediaType.MOVIE,
    // Poster art; empty when unknown.
    val image: String = "",
    val backdrop: String? = null,
    // Still of the episode to continue, preferred over the backdrop on continue-watching cards.
    val episodeStill: String? = null,
    val originalTitle: String? = null,
    val originalLanguage: String? = null,
    val genreIds: List<Int> = emptyList(),
    val contentRating: String? = null,
    val primaryNetworkLogo: String? = null,
    // Percent watched, 0..100.
    val progress: Int = 0,
    val showPlaybackProgress: Boolean = true,
    val isWatched: Boolean = false,
    val nextEpisode: NextEpisode? = null,
    val budget: Long? = null,
    val timeRemainingMinutes: Int? = null,
    val hidePrimaryMetaBadges: Boolean = false,
    val totalEpisodes: Int? = null,
    val watchedEpisodes: Int? = null,
    // Status tag, e.g. "iptv:<id>" for live channels.
    val status: String? = null,
    val addonNativeId: String? = null,
    val addonNativeAddonId: String? = null,
    val addonNativeType: String? = null,
    val homeServerSourceRef: String? = null,
    val homeServerItemId: String? = null,
    val collectionGroup: CollectionGroupKind? = null,
    val collectionTileShape: CollectionTileShape? = null,
    val collectionHideTitle: Boolean = false,
    val isPlaceholder: Boolean = false,
    // Epoch millis the item was added to its list.
    val addedAt: Long = 0L,
    val listOrder: Int? = null,
    // Position in the source list; null sorts first.
    val sourceOrder: Int? = null
) {
    /** True for an item served natively by an add-on rather than by TMDB. */
    val isAddonNative: Boolean
        get() = !addonNativeId.isNullOrBlank()

    /** True for an item from a home server library. */
    val isHomeServer: Boolean
        get() = !homeServerItemId.isNullOrBlank()
}
