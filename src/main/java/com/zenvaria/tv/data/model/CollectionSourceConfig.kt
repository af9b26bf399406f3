package com.zenvaria.tv.data.model

/**
 * One source of a collection catalog. [kind] is null when stored JSON names an unknown kind
 * (Gson leaves unknown enum names null), which callers reject.
 */
data class CollectionSourceConfig(
    val kind: CollectionSourceKind? = null,
    val title: String? = null,
    /** "movie" or "series"/"tv"; null or blank for both. */
    val mediaType: String? = null,
    /** Add-on of an [CollectionSourceKind.ADDON_CATALOG] source. */
    val addonId: String? = null,
    val tmdbWatchProviderId: Int? = null,
    val tmdbGenreId: Int? = null,
    val watchRegion: String? = null,
    val sortBy: String? = null,
    /** Extra TMDB discover query parameters. */
    val discoverParams: Map<String, String> = emptyMap(),
    val queryParams: Map<String, String> = emptyMap()
)
