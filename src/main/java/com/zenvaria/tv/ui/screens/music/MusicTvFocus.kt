package com.zenvaria.tv.ui.screens.music

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.util.LocalDeviceType

import kotlinx.coroutines.delay

/** True when the current device is not a touch device (TV / remote input). */
@Composable
fun isMusicTv(): Boolean = !LocalDeviceType.current.isTouchDevice()

/**
 * A [FocusRequester] that pulls focus onto its target once the tree is composed,
 * on TV only. Attach the returned [FocusRequester] to the intended first target.
 * Focus is requested up to 10 times, 50 ms apart, until a request succeeds.
 */
@Composable
fun rememberTvInitialFocus(key: Any = Unit): FocusRequester {
    val requester = remember { FocusRequester() }
    // Returning before LaunchedEffect keeps touch devices from ever requesting focus; the
    // requester is still returned so callers can attach it unconditionally.
    if (!isMusicTv()) return requester
    // Changing key restarts the retry loop, requesting focus again for the new content.
    LaunchedEffect(key) {
        repeat(10) {
            // requestFocus throws while the requester is not yet attached to a composed node;
            // runCatching turns that into a retry instead of a crash.
            if (runCatching { requester.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(50)
        }
    }
    return requester
}

/**
 * TV focus treatment: a white outline when focused, plus a slight zoom
 * when [lift] is set.
 *
 * No-op on touch devices.
 */
fun Modifier.tvFocusRing(shape: Shape, lift: Boolean = false): Modifier =
    composed {
        if (!isMusicTv()) return@composed Modifier

        var focused by remember { mutableStateOf(false) }
        // Animates between 1 and 1.06, so a focused lifted item grows by 6%; without lift the
        // target stays 1.
        val scale by animateFloatAsState(
            targetValue = if (focused && lift) 1.06f else 1f,
            label = "music_focus_lift"
        )
        Modifier
            .onFocusChanged { focused = it.hasFocus }
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .then(
                if (focused) Modifier.border(3.dp, Color.White, shape) else Modifier
            )
    }
