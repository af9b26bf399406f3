package com.zenvaria.tv.data.model

/**
 * Preview data a stream comes with: the address of the server that serves its seek preview
 * images, when it has one.
 */
data class StreamPreviewMetadata(
    val serverUrl: String? = null
)
