/*
 * Draws one row of the fullscreen programme guide from a GuideProgramItem, whose GuideProgramState
 * picks the badge, the dimmed text and whether a live progress line is drawn. The row tracks its
 * own focus and then turns to an inverted look, the focus fill with background-coloured text. A
 * selected row only gets the raised panel fill. The caller owns selection, the current time and
 * the optional FocusRequester used to move focus onto a row.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvProgram

/** Where a programme of the fullscreen guide stands: aired (with or without catch-up), on air, or still to come. */
enum class GuideProgramState { PastPlayable, PastUnavailable, Live, Future }

/** A programme of the fullscreen guide list with its state. */
data class GuideProgramItem(val program: IptvProgram, val state: GuideProgramState)

/**
 * One programme row of the fullscreen guide: its start and end time, title and state badge, and
 * for the programme on air how far it has run. OK or a tap runs [onClick].
 */
@Composable
fun GuideProgramRow(
    item: GuideProgramItem,
    isSelected: Boolean,
    nowMillis: Long,
    focusRequester: FocusRequester?,
    isTouchDevice: Boolean,
    onClick: () -> Unit,
) {
    /**
     * Per-row focus flag, written only by onFocusChanged below; every colour choice reads it, so
     * focus always overrides the state and selection colours.
     */
    val focused = remember { mutableStateOf(false) }
    val program = item.program
    /**
     * Focus is checked first, so a focused aired-without-catch-up row shows bg text on the focus
     * fill rather than the muted tone.
     */
    val textColor = when {
        focused.value -> LiveColors.bg
        item.state == GuideProgramState.PastUnavailable -> LiveColors.fgMute
        else -> LiveColors.fg
    }
    /**
     * Modifier order matters: clip comes before background so the fill gets rounded corners, and
     * the focusRequester is attached only when the caller supplies one. Touch devices get 12 dp
     * vertical padding instead of 8 for a larger tap target.
     */
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(LiveDims.cellRadius))
            .background(
                when {
                    focused.value -> LiveColors.focusBg
                    isSelected -> LiveColors.panelRaised
                    else -> LiveColors.panel
                }
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = if (isTouchDevice) 12.dp else 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Time range in local wall-clock time, for example 20:00 – 21:30.
            Text(
                "${formatClock(program.startUtcMillis)} – ${formatClock(program.endUtcMillis)}",
                style = LiveType.timeMono,
                color = if (focused.value) LiveColors.bg else LiveColors.fgDim,
                modifier = Modifier.padding(end = 10.dp),
            )
            // weight(1f) gives the title only the width left after the time, so a long title
            // ellipsizes instead of pushing the badge off the row.
            Text(
                program.title,
                style = LiveType.cellTitle,
                color = textColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Future programmes get no badge; the Live badge is always red, the others follow
            // textColor.
            val badge = when (item.state) {
                GuideProgramState.Live -> stringResource(R.string.live_badge_live)
                GuideProgramState.PastPlayable -> stringResource(R.string.live_badge_catchup)
                GuideProgramState.PastUnavailable -> stringResource(R.string.live_badge_aired)
                GuideProgramState.Future -> null
            }
            if (badge != null) {
                Text(
                    badge,
                    style = LiveType.badge,
                    color = if (item.state == GuideProgramState.Live) LiveColors.liveRed else textColor,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
        // The progress line is drawn only for the programme on air. Whatever liveProgrammeProgress
        // returns, the clamp keeps the width between none and the full row, so 0.25 fills a
        // quarter.
        if (item.state == GuideProgramState.Live) {
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .fillMaxWidth(liveProgrammeProgress(program, nowMillis).coerceIn(0f, 1f))
                    .height(2.dp)
                    .background(LiveColors.liveRed)
            )
        }
    }
}
