/*
 * Keeps the focused content row visible while the content zone is active by collecting the content
 * focus index and scrolling the content ScrollState on each change. Non-touch devices first wait a
 * frame and apply the tracker's measured reveal delta with a 100 ms tween. Touch devices instead
 * bring a registered requester into view. Every other case falls back to a scroll position
 * proportional to the index within the section's maximum index.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.abs

/** Scrolls the focused content row into view when focus moves in content zone. */
internal class SettingsScreenSettingsScreenClosure29x1(
    private val isTouchDevice: Boolean,
    private val sections: List<String>,
    private val activeZone: MutableState<Zone>,
    private val contentSectionIndex: MutableIntState,
    private val contentFocusIndex: MutableIntState,
    private val focusTracker: SettingsFocusTracker,
    private val scrollState: ScrollState,
    private val sectionMaxIndex: (String) -> Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activeZone.value != Zone.CONTENT) return
        // On non-touch devices the catalogs section gets no automatic scrolling from this block.
        if (!isTouchDevice && sections[contentSectionIndex.intValue] == "catalogs") {
            return
        }
        // A new focus index cancels any pending frame wait or animation for the previous one, so
        // only the newest index scrolls.
        snapshotFlow { contentFocusIndex.intValue }.collectLatest { index ->
            if (!isTouchDevice) {
                // Wait one frame, then try the tracker's measured reveal first.
                withFrameNanos { }
                // A null delta means there is no measured reveal, and control drops through to the
                // requester or proportional path below.
                val delta = focusTracker.revealDelta(index)
                if (delta != null) {
                    // Example: value 300 and delta -120 give 180, and a sum outside 0..maxValue is
                    // clamped to the nearer bound.
                    val next = (scrollState.value + delta.toFloat())
                        .toInt()
                        .coerceIn(0, scrollState.maxValue)
                    // An unchanged target starts no animation.
                    if (next != scrollState.value) {
                        scrollState.animateScrollTo(
                            next,
                            animationSpec = tween(100, easing = FastOutSlowInEasing),
                        )
                    }
                    // This leaves only the current index's handler, so once a delta exists the
                    // fallback below is skipped even when no scroll was needed.
                    return@collectLatest
                }
            }
            val requester = focusTracker.requesters[index]
            // runCatching also absorbs a cancellation thrown when collectLatest moves on to a
            // newer index.
            if (requester != null && isTouchDevice) {
                runCatching { requester.bringIntoView() }
            } else {
                // Fall back to a proportional scroll position for the focused index.
                val max = scrollState.maxValue
                val cur = scrollState.value
                // With nothing to scroll, no target is computed.
                if (max > 0) {
                    val section = sections.getOrNull(contentSectionIndex.intValue).orEmpty()
                    // Clamping to at least 1 keeps the division below from dividing by zero when a
                    // section reports a max index of 0 or less.
                    val maxIdx = sectionMaxIndex(section).coerceAtLeast(1)
                    val clamped = index.coerceIn(0, maxIdx)
                    // Example: max 1000, maxIdx 4 and index 3 give 1000 * 0.75 = 750, while index
                    // 9 is clamped to 4 and gives 1000.
                    val target = (max * (clamped.toFloat() / maxIdx)).toInt().coerceIn(0, max)
                    // Targets within 24 pixels of the current position are left alone, so small
                    // focus moves do not animate.
                    if (abs(cur - target) > 24) {
                        if (isTouchDevice) {
                            // Touch devices use the default animation spec, and non-touch devices
                            // use the 100 ms tween.
                            scrollState.animateScrollTo(target)
                        } else {
                            scrollState.animateScrollTo(
                                target,
                                animationSpec = tween(100, easing = FastOutSlowInEasing),
                            )
                        }
                    }
                }
            }
        }
    }
}
