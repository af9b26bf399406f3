/*
 * Holds one included record by its required id, with a nullable type and nullable anime
 * attributes.
 */
package com.zenvaria.tv.data.api

data class KitsuIncludedAnime(
    val id: String,
    val type: String?,
    val attributes: KitsuAnimeAttributes?
)
