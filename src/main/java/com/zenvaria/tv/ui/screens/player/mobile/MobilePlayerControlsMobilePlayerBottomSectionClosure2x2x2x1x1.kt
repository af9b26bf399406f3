package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Seek-bar drag gesture. A drag that starts on a measured track with a
 * known duration reports start, move and end fractions. Any exit from the
 * drag without a release, including an exception, fires [latestSeekCancel]
 * so the screen can clear its pending seek state.
 */
internal class MobilePlayerControlsMobilePlayerBottomSectionClosure2x2x2x1x1(
    private val durationMs: Long,
    private val trackWidthPx: MutableIntState,
    private val latestSeekStart: State<(Float) -> Unit>,
    private val latestSeekEnd: State<() -> Unit>,
    private val latestSeekMove: State<(Float) -> Unit>,
    private val latestSeekCancel: State<() -> Unit>,
) {

    suspend fun AwaitPointerEventScope.invoke() {
        // Already-consumed downs are accepted so the seek bar still reacts inside parent gesture
        // handlers.
        val down = awaitFirstDown(requireUnconsumed = false)
        // A zero width (track not yet measured) or non-positive duration turns the drag into a
        // passive wait: no callbacks fire, and the divisions below never see a zero width.
        var seeking = trackWidthPx.intValue > 0 && durationMs > 0
        try {
            if (seeking) {
                // Fraction of the track under the finger, clamped so touches past either edge map
                // to 0 or 1; e.g. x=150 on a 600px track gives 0.25.
                val fraction = (down.position.x / trackWidthPx.intValue).coerceIn(0f, 1f)
                latestSeekStart.value(fraction)
                down.consume()
            }
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == down.id }
                // Pointer gone or taken by another consumer: the finally
                // block decides whether to cancel.
                if (change == null || change.isConsumed) break
                if (!change.pressed) {
                    change.consume()
                    if (seeking) latestSeekEnd.value()
                    // Cleared before breaking so the finally block does not also fire cancel after
                    // a completed seek.
                    seeking = false
                    break
                }
                // Keeps tracking the pointer until release even when not seeking.
                if (!seeking) continue
                val fraction = (change.position.x / trackWidthPx.intValue).coerceIn(0f, 1f)
                latestSeekMove.value(fraction)
                change.consume()
            }
        } finally {
            // Still seeking here means the drag ended without a release.
            if (seeking) latestSeekCancel.value()
        }
    }
}
