package com.zenvaria.tv.ui.screens.collections

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Remembers the uptime at which the collection screen was first composed. */
@Composable
fun rememberCollectionOpenedAt(): Long = remember { SystemClock.uptimeMillis() }

/**
 * Screen-open entrance animation: each row fades in and lifts up, staggered by its index.
 * Outside the entrance window the modifier is returned unchanged.
 */
@Composable
fun Modifier.collectionEntrance(openedAtMillis: Long, rowIndex: Int): Modifier {
    // Decided once per row, on first composition; a row first composed 1600 ms or more after the
    // screen opened (for example, scrolled into view later) shows at once with no animation.
    val animateEntrance = remember { SystemClock.uptimeMillis() - openedAtMillis < ENTRANCE_WINDOW_MS }
    if (!animateEntrance) return this
    val progress = remember { Animatable(0f) }
    val slideDistancePx = with(LocalDensity.current) { 22.dp.toPx() }
    LaunchedEffect(Unit) {
        // Stagger is 70 ms per row index, capped at 350 ms: row 3 waits 210 ms, and row 5 and
        // beyond all wait 350 ms.
        delay((rowIndex * ENTRANCE_STAGGER_MS).coerceAtMost(ENTRANCE_MAX_DELAY_MS))
        launch {
            progress.animateTo(1f, animationSpec = tween(durationMillis = 420, easing = FastOutSlowInEasing))
        }
    }
    // At progress 0 the row is invisible and sits 22 dp lower; at 1 it is fully opaque and in
    // place.
    return graphicsLayer {
        alpha = progress.value
        translationY = (1f - progress.value) * slideDistancePx
    }
}

private const val ENTRANCE_WINDOW_MS = 1600L
private const val ENTRANCE_STAGGER_MS = 70L
private const val ENTRANCE_MAX_DELAY_MS = 350L
