package com.zenvaria.tv.data.model

/**
 * Preview data a stream comes with: the address of the server that serves its seek preview
 * images, when it has one, and the stream time at playback position 0, which the times of its
 * preview storyboard count from.
 */
data class StreamPreviewMetadata(
    val serverUrl: String? = null,
    val timelineOffsetMs: Long = 0L,
)
