/*
 * Represents a parsed HLS playlist as either a variant list or a media segment list.
 */
package com.zenvaria.tv.recording

sealed class HlsPlaylist {
    data class Master(val variants: List<HlsVariant>) : HlsPlaylist()

    data class Media(
        val segments: List<HlsSegment>,
        val targetDurationSec: Double,
        val ended: Boolean
    ) : HlsPlaylist()
}
