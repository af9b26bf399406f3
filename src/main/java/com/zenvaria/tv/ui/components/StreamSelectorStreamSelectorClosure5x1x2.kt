/*
 * Starts an exit animation in the caller's coroutine scope: the offset moves to targetY, the alpha
 * fades to 0 and the progress runs to 1. All three run in parallel with the same 280 ms
 * FastOutSlowIn tween. Only the progress Job is returned, so a caller that joins it waits on that
 * animation alone.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// ============================================================================
// Exit animation helper
// ============================================================================

/**
 * Launches offset, alpha, and progress animations in parallel within the given scope,
 * returning the Job of the progress animation.
 */
internal class StreamSelectorStreamSelectorClosure5x1x2(
    private val exitOffsetAnimatable: Animatable<Float, AnimationVector1D>,
    private val targetY: Float,
    private val exitAlphaAnimatable: Animatable<Float, AnimationVector1D>,
    private val progressAnimatable: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Job {
    override suspend fun invoke(scope: CoroutineScope): Job {
        scope.launch { exitOffsetAnimatable.animateTo(targetY, tween(280, easing = FastOutSlowInEasing)) }
        scope.launch { exitAlphaAnimatable.animateTo(0f, tween(280, easing = FastOutSlowInEasing)) }
        // The offset and alpha jobs are separate children of the scope, so cancelling the returned
        // job does not stop them.
        return scope.launch { progressAnimatable.animateTo(1f, tween(280, easing = FastOutSlowInEasing)) }
    }
}
