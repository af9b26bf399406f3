/*
 * Draws loading placeholders in two card shapes. Both public functions call SkeletonCard and
 * differ only in width-to-height ratio, so each placeholder matches the card it stands in for.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A loading placeholder of a landscape (16:9) card: a rounded, faintly tinted box. */
@Composable
fun SkeletonMediaCard(width: Dp) {
    // The ratio is width over height: a 160 dp wide card is 90 dp tall.
    SkeletonCard(width, 16f / 9f)
}

/** A loading placeholder of a poster (2:3) card. */
@Composable
fun SkeletonPosterCard(width: Dp) {
    // A 120 dp wide card is 180 dp tall.
    SkeletonCard(width, 2f / 3f)
}

@Composable
private fun SkeletonCard(width: Dp, aspectRatio: Float) {
    // Clip comes before background so the faint fill takes the rounded corners.
    Box(
        modifier = Modifier
            .width(width)
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White.copy(alpha = 0.05f))
    )
}
