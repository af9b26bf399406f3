package com.zenvaria.tv.recording

/**
 * sequence is the value hlsSequenceIv uses when the key carries no explicit IV.
 */
data class HlsSegment(
    val uri: String,
    val sequence: Long,
    val durationSec: Double,
    /** Encryption from the last #EXT-X-KEY, or null = unencrypted. */
    val key: HlsKey?,
    /** #EXT-X-MAP init-section URI in effect for this segment (null for plain TS). */
    val mapUri: String?,
    /** Preceded by #EXT-X-DISCONTINUITY — the container may change here. */
    val discontinuity: Boolean
)
