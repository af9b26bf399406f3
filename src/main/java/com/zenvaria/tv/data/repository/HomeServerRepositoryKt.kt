/*
 * Top-level helpers that map a library's collection type to a media type and choose a home row's
 * sort order from its catalog source reference.
 */
@file:JvmName("HomeServerRepositoryKt")

package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import java.util.Locale

fun homeServerCatalogMediaType(
    collectionType: String,
    explicitMediaType: MediaType? = null
): MediaType? =
    explicitMediaType ?: when (collectionType.trim().lowercase(Locale.US)) {
        "movies", "movie", "film", "films" -> MediaType.MOVIE
        "tvshows", "tvshow", "series", "show", "shows", "tv" -> MediaType.TV
        else -> null
    }

fun homeServerHomeRowSort(sourceRef: String): HomeServerLibrarySort {
    val libraryKey = HomeServerRepository.parseCatalogSourceRef(sourceRef)?.second
    return when {
        libraryKey == null -> HomeServerLibrarySort.RECENTLY_ADDED
        libraryKey.startsWith("collection:") -> HomeServerLibrarySort.TITLE
        else -> HomeServerLibrarySort.RECENTLY_ADDED
    }
}
