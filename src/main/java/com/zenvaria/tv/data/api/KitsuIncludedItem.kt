/*
 * Same shape as KitsuIncludedAnime, and used for the included list of KitsuMappingResponse.
 */
package com.zenvaria.tv.data.api

data class KitsuIncludedItem(
    val id: String,
    val type: String?,
    val attributes: KitsuAnimeAttributes?
)
