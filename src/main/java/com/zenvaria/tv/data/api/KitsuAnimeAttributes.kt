package com.zenvaria.tv.data.api

/**
 * Attributes of a Kitsu anime resource. Every field may be absent, so callers fall back when one
 * is null.
 */
data class KitsuAnimeAttributes(
    val canonicalTitle: String?,
    val subtype: String?,
    val startDate: String?,
    val episodeCount: Int?
)
