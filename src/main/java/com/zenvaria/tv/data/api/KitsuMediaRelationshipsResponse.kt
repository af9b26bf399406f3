/*
 * Top-level media-relationships reply, with relationship records plus included anime, and both
 * lists may be null.
 */
package com.zenvaria.tv.data.api

data class KitsuMediaRelationshipsResponse(
    val data: List<KitsuMediaRelationship>?,
    val included: List<KitsuIncludedAnime>?
)
