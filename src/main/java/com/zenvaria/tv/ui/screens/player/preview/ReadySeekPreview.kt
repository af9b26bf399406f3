/*
 * Shows a decoded seek preview frame as a black-backed, rounded 16:9 card, or draws nothing when
 * the card is hidden, no frame exists or the frame does not stand for the current position.
 */
package com.zenvaria.tv.ui.screens.player.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * The seek preview card: [frame] at 16:9 with rounded corners, shown while [visible] and only when
 * the frame may stand for [positionMs]; otherwise nothing.
 */
@Composable
fun ReadySeekPreview(
    frame: SeekPreviewFrame?,
    positionMs: Long,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    cornerRadius: Dp,
) {
    // A frame kept from an earlier seek is dropped here once it no longer matches positionMs, so
    // no stale image shows.
    if (!visible || frame == null || !frame.isDisplayableFor(positionMs)) return
    val shape = RoundedCornerShape(cornerRadius)
    // Clipping and background share one shape, so letterboxed frames show black inside the same
    // rounded corners.
    Box(modifier = modifier.aspectRatio(16f / 9f).clip(shape).background(Color.Black, shape)) {
        seekPreviewCardLambda(frame)
    }
}
