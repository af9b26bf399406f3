/*
 * Shrinks a composable while its interaction source reports a press, then springs it back to full
 * size on release.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

@Composable
fun Modifier.mobilePressScale(
    interactionSource: InteractionSource,
    pressedScale: Float = 0.96f
): Modifier {
    // True from press until release or cancel.
    val isPressed by interactionSource.collectIsPressedAsState()
    // The bouncy spring overshoots its target, so on release the scale briefly passes 1 before
    // settling. With the default of 0.96 it dips toward 0.96 while held.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) pressedScale else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = 1500f),
        label = "mobile_press_scale"
    )
    // graphicsLayer scales only at draw time, so layout size and neighbouring elements do not
    // move.
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}
