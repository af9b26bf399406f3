/*
 * Renders one row of the recordings list from the recording at the given index. Each row tracks
 * its own focus to draw a highlight. Only the first row is tied to the shared focus requester, so
 * the dialog can focus it when it opens. Clicking the row stores its recording in actionsFor,
 * which the dialog reads to show that recording's actions.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.recording.LiveRecording
import java.text.DateFormat

/** One row of the recordings list: status icon, title and status line; clicking opens its actions. */
class RecordingsDialogRecordingsDialogLambdaInlinedItemsIndexedDefaultClosure9x2x0x0x3(
    private val items: List<LiveRecording>,
    private val first: FocusRequester,
    private val actionsFor: MutableState<LiveRecording?>,
    private val timeFormat: DateFormat,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The LazyItemScope argument is unused; only index selects the recording and decides which row
     * owns the focus requester.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val recording = items[index]
        // Remembered per row, so each row keeps its own highlight flag, set only by the
        // onFocusChanged callback below.
        var focused by remember { mutableStateOf(false) }
        val rowShape = RoundedCornerShape(6.dp)
        // Modifier order matters: clip comes before background so the fill follows the rounded
        // corners. onFocusChanged precedes clickable so it sees the clickable node's focus.
        // Padding comes last so it lies inside the highlighted, clickable area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(rowShape)
                .then(if (index == 0) Modifier.focusRequester(first) else Modifier)
                .background(if (focused) LiveColors.focusBg else Color.Transparent)
                .border(
                    width = 1.dp,
                    color = if (focused) Color.White else Color.Transparent,
                    shape = rowShape,
                )
                .onFocusChanged { focused = it.isFocused }
                .clickable { actionsFor.value = recording }
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Status strings match exactly and case-sensitively: "waiting" shows the dimmed clock,
            // and any value not listed falls to the muted close icon.
            val (icon, tint) = when (recording.status) {
                "recording" -> Icons.Default.FiberManualRecord to LiveColors.liveRed
                "scheduled", "waiting" -> Icons.Default.Schedule to LiveColors.fgDim
                "done" -> Icons.Default.PlayArrow to LiveColors.fg
                else -> Icons.Default.Close to LiveColors.fgMute
            }
            // A null content description marks the icon as decorative; the status line carries the
            // meaning.
            Icon(icon, null, tint = tint, modifier = Modifier.size(18.dp))
            // weight(1f) gives the text column the width left after the 18 dp icon, so long titles
            // ellipsize instead of widening the row.
            Column(Modifier.weight(1f).padding(start = 10.dp)) {
                Text(
                    recording.title,
                    color = LiveColors.fg,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Unlike the one-line title, the status line may wrap to two lines before
                // ellipsizing.
                Text(
                    recordingStatusLine(recording, timeFormat),
                    color = LiveColors.fgDim,
                    fontSize = 11.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
