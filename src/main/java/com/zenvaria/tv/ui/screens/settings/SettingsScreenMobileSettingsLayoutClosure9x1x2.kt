/*
 * Starts the mobile settings exit animation as three sibling coroutines in the caller's scope: the
 * exit offset slides to targetX, the exit alpha fades to 0, and progress climbs to 1. All three
 * use the same 280 ms FastOutSlowIn tween, so they finish together. Only the progress Job is
 * returned, so a caller that joins it waits about as long as the whole animation.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs the mobile settings exit animation: offset, alpha and progress animate in parallel. */
internal class SettingsScreenMobileSettingsLayoutClosure9x1x2(
    private val exitOffsetAnimatable: Animatable<Float, AnimationVector1D>,
    private val targetX: Float,
    private val exitAlphaAnimatable: Animatable<Float, AnimationVector1D>,
    private val progressAnimatable: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Job {
    override suspend fun invoke(scope: CoroutineScope): Job {
        // This launch is not awaited and its Job is dropped, so cancelling the returned Job leaves
        // this one running.
        scope.launch {
            exitOffsetAnimatable.animateTo(
                targetValue = targetX,
                animationSpec = tween(
                    durationMillis = 280,
                    easing = FastOutSlowInEasing,
                ),
            )
        }
        scope.launch {
            exitAlphaAnimatable.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 280,
                    easing = FastOutSlowInEasing,
                ),
            )
        }
        return scope.launch {
            progressAnimatable.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 280,
                    easing = FastOutSlowInEasing,
                ),
            )
        }
    }
}
