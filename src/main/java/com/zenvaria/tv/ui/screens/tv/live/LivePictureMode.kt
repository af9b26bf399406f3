/*
 * Picture modes mapped to player resize modes; next() cycles Fit, Fill, Stretch, then wraps to
 * Fit.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.ui.AspectRatioFrameLayout

enum class LivePictureMode(val resizeMode: Int) {
    Fit(AspectRatioFrameLayout.RESIZE_MODE_FIT),
    Fill(AspectRatioFrameLayout.RESIZE_MODE_ZOOM),
    Stretch(AspectRatioFrameLayout.RESIZE_MODE_FILL);

    fun next(): LivePictureMode = entries[(ordinal + 1) % entries.size]
}
