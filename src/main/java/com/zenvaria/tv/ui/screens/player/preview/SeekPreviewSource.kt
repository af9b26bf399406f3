/*
 * Describes one stream to preview: where to fetch it, how its cached frames are keyed, its length
 * and kind, and limits on extraction and width.
 */
package com.zenvaria.tv.ui.screens.player.preview

import com.zenvaria.tv.data.model.StreamPreviewMetadata

internal data class SeekPreviewSource(
    val url: String,
    val headers: Map<String, String>,
    val cacheIdentity: String,
    val durationMs: Long,
    val isLive: Boolean,
    val isAdaptive: Boolean,
    val allowExtraction: Boolean = true,
    val maxWidthPx: Int = 480,
    val preview: StreamPreviewMetadata? = null,
    val useNativeKeyframes: Boolean = false,
    val sizeBytes: Long? = null
)
