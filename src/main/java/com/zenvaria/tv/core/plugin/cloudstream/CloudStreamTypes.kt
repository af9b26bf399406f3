/*
 * Maps CloudStream TvType values to the app's "movie"/"tv" content types and back, matching names
 * without regard to case; any type not listed as a movie kind counts as "tv".
 */
package com.zenvaria.tv.core.plugin.cloudstream

import com.lagradost.cloudstream3.TvType

/** The CloudStream type named [name], or null for a name this app does not know. */
internal fun tvTypeFromString(name: String): TvType? =
    TvType.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }

/** The app's content type ("movie" or "tv") for a CloudStream type. */
internal fun TvType.toContentType(): String = when (this) {
    TvType.Movie, TvType.AnimeMovie, TvType.Documentary -> "movie"
    else -> "tv"
}
