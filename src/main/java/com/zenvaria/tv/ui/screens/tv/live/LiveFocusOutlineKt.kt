/*
 * Draws a focus ring on top of a composable's content while focused: a black stroke three borders
 * wide under a focus-coloured stroke one border wide, each inset by half its width so it stays
 * inside the bounds. The ring's alpha rises from 0 to 1 over 70 ms.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

@Composable
fun Modifier.liveFocusOutline(focused: Boolean, radius: Dp): Modifier {
    val state = animateFloatAsState(
        targetValue = if (focused) 1f else 0f,
        animationSpec = tween(durationMillis = if (focused) 70 else 120),
        label = "live-focus-outline",
    )
    return drawWithContent {
        // Content is drawn first so the outline sits above it.
        drawContent()
        if (focused) {
            val border = LiveDims.focusBorder.toPx()
            val cornerRadius = radius.toPx()
            // With a 2 px border the dark stroke is 6 px wide, centred 3 px in, so it covers 0 to
            // 6 px; the ring covers 0 to 2 px, leaving dark edging on its inner side.
            val outspread = border * 3f
            // Drawn first so the ring paints over its outer part; sizes and corner radii are
            // clamped at zero for tiny or square-cornered items.
            drawRoundRect(
                color = Color.Black.copy(alpha = state.value * 0.9f),
                topLeft = Offset(outspread / 2f, outspread / 2f),
                size = Size(
                    width = (size.width - outspread).coerceAtLeast(0f),
                    height = (size.height - outspread).coerceAtLeast(0f),
                ),
                cornerRadius = CornerRadius(
                    x = (cornerRadius - outspread / 2f).coerceAtLeast(0f),
                    y = (cornerRadius - outspread / 2f).coerceAtLeast(0f),
                ),
                style = Stroke(width = outspread),
            )
            drawRoundRect(
                color = LiveColors.focusRing.copy(alpha = state.value),
                topLeft = Offset(border / 2f, border / 2f),
                size = Size(
                    width = (size.width - border).coerceAtLeast(0f),
                    height = (size.height - border).coerceAtLeast(0f),
                ),
                cornerRadius = CornerRadius(
                    x = (cornerRadius - border / 2f).coerceAtLeast(0f),
                    y = (cornerRadius - border / 2f).coerceAtLeast(0f),
                ),
                style = Stroke(width = border),
            )
        }
    }
}
