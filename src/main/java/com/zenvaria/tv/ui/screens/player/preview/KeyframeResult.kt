package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap

/**
 * A keyframe decoded by [KeyframeWorkerService]: the frame and the position it was taken at, in
 * milliseconds (-1 when unknown).
 */
class KeyframeResult(
    val bitmap: Bitmap,
    val positionMs: Long,
)
