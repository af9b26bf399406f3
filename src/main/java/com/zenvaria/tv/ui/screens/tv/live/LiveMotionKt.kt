package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity

/**
 * Animates a menu's content into view after the screen is first composed.
 *
 * Only a horizontal layer translation is animated, so the content is laid out
 * once and then only moved.
 */
internal fun Modifier.livePageEnter(animate: Boolean, forward: Boolean): Modifier {
    return this.composed {
        // With animate false the progress starts at 1 and the effect does nothing, so the content
        // appears in place.
        val progress = remember { Animatable(if (animate) 0f else 1f) }
        val offsetPx = with(LocalDensity.current) { LiveMotion.PAGE_ENTER_OFFSET.toPx() }

        // Keyed on Unit, so the slide runs once per composition entry, not on later
        // recompositions.
        LaunchedEffect(Unit) {
            if (progress.value < 1f) {
                progress.animateTo(1f, tween(LiveMotion.PAGE_ENTER_MS, easing = FastOutSlowInEasing))
            }
        }

        // The offset is read inside the layer block, so each frame only redraws the layer without
        // recomposing or relayouting.
        this.graphicsLayer {
            // Slides in from the right when moving forward, from the left otherwise.
            translationX = (1f - progress.value) * offsetPx * if (forward) 1f else -1f
        }
    }
}
