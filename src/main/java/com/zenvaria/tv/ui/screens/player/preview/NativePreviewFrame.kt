/*
 * Immutable preview result: a bitmap with its requested position, cue window and cache identity.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap

data class NativePreviewFrame(
    val bitmap: Bitmap,
    val requestedPositionMs: Long,
    val cueStartMs: Long,
    val cueEndMs: Long,
    val cacheIdentity: String,
    val actualPositionMs: Long? = null
)
