/*
 * Byte window of a preview resource, with optional total size and validator.
 */
package com.zenvaria.tv.ui.screens.player.preview

data class PreviewByteRange(
    val offset: Long,
    val length: Int,
    val totalBytes: Long? = null,
    val validator: String? = null
)
