/*
 * Scrolls the section list so the selected section comes into view. After one frame it asks
 * sectionFocusTracker for a reveal delta and animates by that amount when one exists. Otherwise it
 * falls back to a scroll position proportional to the index within sections.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.withFrameNanos

import kotlin.math.abs

internal class SettingsScreenSettingsScreenClosure28x1x2(
    private val sectionFocusTracker: SettingsFocusTracker,
    private val sectionScrollState: ScrollState,
    private val sections: List<String>
) : suspend (Int) -> Unit {

    override suspend fun invoke(selectedIndex: Int) {
        // Wait for the next frame
        withFrameNanos { }

        // A non-null delta is added to the current offset and clamped to the scroll range.
        // Example: value 300 and delta -120 give 180. The method returns even when no scroll is
        // needed, so the proportional path runs only when the delta is null.
        val focusDelta = sectionFocusTracker.revealDelta(selectedIndex)
        if (focusDelta != null) {
            val target = (sectionScrollState.value + focusDelta).toInt()
            val clampedTarget = target.coerceIn(0, sectionScrollState.maxValue)
            if (clampedTarget != sectionScrollState.value) {
                sectionScrollState.animateScrollTo(
                    clampedTarget,
                    animationSpec = tween(durationMillis = 100, easing = FastOutSlowInEasing)
                )
            }
            return
        }

        // No tracked position: scroll in proportion to the section index
        val maxScroll = sectionScrollState.maxValue
        if (maxScroll <= 0) return

        // Flooring lastIndex at 1 keeps the division valid with zero or one section. Example: 5
        // sections, index 2 and maxScroll 400 give lastIndex 4, fraction 0.5 and target 200.
        val lastIndex = (sections.size - 1).coerceAtLeast(1)
        val fraction = selectedIndex.coerceIn(0, lastIndex).toFloat() / lastIndex
        val target = (maxScroll * fraction).toInt().coerceIn(0, maxScroll)
        // Targets within 24 px of the current offset are skipped, so small differences cause no
        // animation.
        if (abs(sectionScrollState.value - target) <= 24) return
        sectionScrollState.animateScrollTo(
            target,
            animationSpec = tween(durationMillis = 100, easing = FastOutSlowInEasing)
        )
    }
}
