/*
 * Holds a decoded preview bitmap with an optional exact position and cue span.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap

data class SeekPreviewImage(
    val bitmap: Bitmap,
    val actualPositionMs: Long? = null,
    val cueStartMs: Long? = null,
    val cueEndMs: Long? = null,
)
