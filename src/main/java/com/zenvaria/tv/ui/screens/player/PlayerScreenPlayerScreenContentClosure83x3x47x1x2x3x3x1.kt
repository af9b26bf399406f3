/*
 * Converts horizontal drags on the playback trackbar into seek positions in milliseconds. A drag
 * start maps the touch x to the same fraction of the duration. Each later movement adds a time
 * delta to the target already held in seekInteraction. Drag end reports true and cancel reports
 * false through the finish callback. Both callbacks are read from State at each event, so the
 * newest lambdas run.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.zenvaria.tv.ui.screens.player.preview.SeekInteraction

internal class PlayerScreenPlayerScreenContentClosure83x3x47x1x2x3x3x1(
    private val trackbarFocusRequester: FocusRequester,
    private val duration: MutableLongState,
    private val trackbarWidthPx: MutableIntState,
    private val latestDragSeek: State<(Long) -> Unit>,
    private val latestFinishSeek: State<(Boolean) -> Unit>,
    private val seekInteraction: MutableState<SeekInteraction>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragStart = { offset ->
                if (duration.longValue > 0L && trackbarWidthPx.intValue > 0) {
                    trackbarFocusRequester.requestFocus()
                    // For a 1000 px bar, a 600000 ms duration and a touch at x 250, the ratio is
                    // 0.25 and the start is 150000 ms. The clamp pins touches outside the bar to 0
                    // or the duration.
                    val ratio = (offset.x / trackbarWidthPx.intValue).coerceIn(0f, 1f)
                    val startSeekWorker = ratio * duration.longValue
                    val startSeekValue = startSeekWorker.toLong()
                    latestDragSeek.value.invoke(startSeekValue)
                }
            },
            onDragEnd = {
                latestFinishSeek.value.invoke(true)
            },
            onDragCancel = {
                latestFinishSeek.value.invoke(false)
            },
            onHorizontalDrag = { change, dragAmount ->
                if (duration.longValue > 0L && trackbarWidthPx.intValue > 0) {
                    // Consuming the change keeps other pointer handlers from acting on this
                    // movement.
                    change.consume()
                    // On the same bar a 10 px move gives 6000 ms. toLong truncates toward zero, so
                    // very small moves can add nothing.
                    val dragDelta = (dragAmount / trackbarWidthPx.intValue) * duration.longValue
                    val dragSeekValue = dragDelta.toLong()
                    val dragNext = seekInteraction.value.targetMs + dragSeekValue
                    latestDragSeek.value.invoke(dragNext)
                }
            }
        )
    }
}
