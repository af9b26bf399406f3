package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * Skip segments of one episode; a segment the service has no data for is null.
 */
data class IntroDbSegmentsResponse(
    @SerializedName("imdb_id") val imdbId: String?,
    val season: Int?,
    val episode: Int?,
    val intro: IntroDbSegment?,
    val recap: IntroDbSegment?,
    val outro: IntroDbSegment?
)

/**
 * One skippable range in milliseconds from the start of the episode.
 */
data class IntroDbSegment(
    @SerializedName("start_ms") val startMs: Long?,
    @SerializedName("end_ms") val endMs: Long?
)
