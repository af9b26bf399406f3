/*
 * Springs the back-gesture progress back to 0 with a non-bouncy, medium-stiffness spring.
 * Afterwards it clears the predictive-back active and committed flags, snaps the exit offset to 0
 * and the alpha to 1.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Settles mobile settings back-gesture animation state, resetting it even when the animation fails. */
internal class SettingsScreenMobileSettingsLayoutClosure9x1x3(
    private val progressAnimatable: Animatable<Float, AnimationVector1D>,
    private val exitOffsetAnimatable: Animatable<Float, AnimationVector1D>,
    private val exitAlphaAnimatable: Animatable<Float, AnimationVector1D>,
    private val predictiveBackActiveState: MutableState<Boolean>,
    private val predictiveBackCommittedState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        try {
            // Returns the AnimationResult so a caller can tell whether the spring finished or was
            // interrupted.
            return progressAnimatable.animateTo(
                targetValue = 0f,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioNoBouncy,
                    stiffness = Spring.StiffnessMedium,
                ),
            )
        } finally {
            predictiveBackActiveState.value = false
            predictiveBackCommittedState.value = false
            exitOffsetAnimatable.snapTo(0f)
            exitAlphaAnimatable.snapTo(1f)
        }
    }
}
