/*
 * Draws one programme cell of a live TV guide straight onto the canvas: text is measured once in
 * the drawWithCache block, and the background, progress bar, reminder dot, archive badge, title
 * and time range are painted in onDrawBehind from those cached layouts. Accessibility semantics
 * are replaced with the title, start time, non-blank description and a click action, because
 * nothing drawn on the canvas is visible to them. The helper functions draw on the DrawScope of
 * the cell they are called from. liveProgrammeProgress gives a 0..1 elapsed fraction, the same
 * range the progress parameter is clamped to when drawn.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvProgram

/**
 * Canvas-rendered programme cell. It draws the text directly instead of
 * hosting Text composables. [textOffsetPx] shifts the start of the text
 * to the right by the given number of pixels.
 */
@Composable
fun ChannelProgrammeCanvas(
    program: IptvProgram,
    cellWidth: Dp,
    cellHeight: Dp,
    focused: Boolean,
    past: Boolean,
    archiveAvailable: Boolean,
    textOffsetPx: () -> Int,
    onClick: () -> Unit,
    modifier: Modifier,
    progress: Float = 0f,
    hasReminder: Boolean = false
) {
    // A small cache is enough because each cell measures at most three strings: badge, title and
    // time range.
    val textMeasurer = rememberTextMeasurer(cacheSize = 4)
    val accent = liveAccent()
    val startTime = formatClock(program.startUtcMillis)
    // Whole minutes, truncated; a 90-minute programme gives 5,400,000 / 60,000 = 90, and an end
    // before the start gives 0 rather than a negative value.
    val durationMinutes = (program.endUtcMillis - program.startUtcMillis)
        .div(60_000L)
        .coerceAtLeast(0L)
    stringResource(R.string.live_label_duration_min, durationMinutes)
    // The badge appears only on cells at least 150dp wide that are past and have an archive, so
    // narrow cells keep their width for the title.
    val archiveBadgeText = if (cellWidth >= 150.dp && past && archiveAvailable) {
        stringResource(R.string.live_badge_archive)
    } else {
        null
    }

    Box(
        modifier = modifier
            .height(cellHeight)
            .width(cellWidth)
            .clearAndSetSemantics {
                // Because clearAndSetSemantics drops child semantics, this block is the only
                // accessible description of the cell.
                applyProgrammeSemantics(
                    program = program,
                    startTime = startTime,
                    onClick = onClick
                )
            }
            .drawWithCache {
                val leftPadding = 7.dp.toPx()
                val topPadding = 5.dp.toPx()
                // textOffsetPx is invoked inside the cache block, not during composition, so the
                // text start is resolved when the drawing cache is built.
                val textStart = textOffsetPx().toFloat() + leftPadding
                // Space left after both 7dp paddings; at density 1 a 200px cell with offset 0
                // gives 200 - 7 - 7 = 186. It is kept at least 1 so Constraints stays valid when
                // the offset pushes text past the edge.
                val textWidth = (size.width - textStart - 7.dp.toPx()).toInt().coerceAtLeast(1)
                // Past programmes without an archive are dimmed, since they can no longer be
                // played.
                val titleColor = if (past && !archiveAvailable) {
                    LiveColors.fg.copy(alpha = 0.55f)
                } else {
                    LiveColors.fg
                }

                val archiveLayout = archiveBadgeText?.let {
                    textMeasurer.measure(
                        text = it,
                        style = LiveType.badge.copy(fontSize = 7.5.sp, lineHeight = 9.sp)
                    )
                }
                // The badge box is the measured text plus 4dp on each side; a 30px label gives
                // 38px.
                val archiveWidth = archiveLayout?.let { it.size.width + 8.dp.toPx() } ?: 0f
                // The title starts 6dp after the badge; with a 38px badge the title moves 44px
                // right, leaving 186 - 44 = 142px at density 1.
                val titleStartOffset = if (archiveLayout != null) archiveWidth + 6.dp.toPx() else 0f

                val titleLayout = textMeasurer.measure(
                    text = program.title,
                    style = LiveType.cellTitle.copy(
                        color = titleColor,
                        fontSize = 10.sp,
                        lineHeight = 12.sp
                    ),
                    maxLines = if (cellWidth < 120.dp) 2 else 1,
                    overflow = TextOverflow.Ellipsis,
                    constraints = Constraints(
                        maxWidth = (textWidth - titleStartOffset).toInt().coerceAtLeast(1)
                    )
                )
                val timeLayout = if (cellWidth >= 120.dp) {
                    textMeasurer.measure(
                        text = "$startTime - ${formatClock(program.endUtcMillis)}",
                        style = LiveType.timeMono.copy(
                            color = LiveColors.fgDim,
                            fontSize = 8.sp,
                            lineHeight = 10.sp
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        constraints = Constraints(maxWidth = textWidth)
                    )
                } else null

                onDrawBehind {
                    val bounds = 1.dp.toPx()
                    val cellLeft = bounds
                    val cellTop = bounds
                    // Inset by 1dp on every side so neighbouring cells show a gap.
                    val cellWidth = (size.width - 2.dp.toPx()).coerceAtLeast(0f)
                    val cellHeight = (size.height - 2.dp.toPx()).coerceAtLeast(0f)
                    val corner = CornerRadius(LiveDims.cellRadius.toPx())

                    drawRoundRect(
                        color = if (focused) LiveColors.focusBg else LiveColors.panel,
                        topLeft = Offset(cellLeft, cellTop),
                        size = Size(cellWidth, cellHeight),
                        cornerRadius = corner
                    )
                    // The bar is drawn only on the focused cell and only once some time has
                    // elapsed.
                    if (focused && progress > 0f) drawLiveProgress(progress, accent)
                    if (hasReminder) drawReminderDot(accent)

                    if (archiveLayout != null) {
                        // One extra dp keeps the badge box slightly taller than its text.
                        val badgeHeight = archiveLayout.size.height + 1.dp.toPx()
                        drawRoundRect(
                            color = LiveColors.panelRaised,
                            topLeft = Offset(textStart, topPadding),
                            size = Size(archiveWidth, badgeHeight),
                            cornerRadius = CornerRadius(3.dp.toPx())
                        )
                        drawText(
                            textLayoutResult = archiveLayout,
                            color = LiveColors.fgDim,
                            topLeft = Offset(textStart + 4.dp.toPx(), 5.5.dp.toPx())
                        )
                    }
                    // The title's colour comes from its style, set when it was measured, so no
                    // colour is passed here.
                    drawText(
                        textLayoutResult = titleLayout,
                        topLeft = Offset(textStart + titleStartOffset, topPadding)
                    )
                    if (timeLayout != null) {
                        drawText(
                            textLayoutResult = timeLayout,
                            topLeft = Offset(
                                textStart,
                                size.height - topPadding - timeLayout.size.height
                            )
                        )
                    }
                }
            }
    )
}

private fun SemanticsPropertyReceiver.applyProgrammeSemantics(
    program: IptvProgram,
    startTime: String,
    onClick: () -> Unit
) {
    // listOfNotNull drops the description when it is null or blank, leaving only title and start
    // time.
    this[SemanticsProperties.Text] = listOfNotNull(
        AnnotatedString(program.title),
        AnnotatedString(startTime),
        program.description?.takeIf(String::isNotBlank)?.let { AnnotatedString(it) }
    )
    // Returning true reports the click as handled.
    this.onClick(action = { onClick(); true })
}

/** Draws a thin progress bar near the bottom edge of the cell. */
fun DrawScope.drawLiveProgress(progress: Float, color: Color) {
    val inset = 4.dp.toPx()
    val barHeight = 2.dp.toPx()
    val trackWidth = (size.width - inset * 2f).coerceAtLeast(0f)
    // Cells narrower than both insets draw no bar at all.
    if (trackWidth <= 0f) return
    val barRadius = barHeight / 2f
    // At height 60px and density 1, barTop is 60 - 4 - 1 = 55, so the bar covers 55..57px.
    val barTop = size.height - inset - barRadius
    // The faint full-width track is drawn first so the filled part paints over it.
    drawRoundRect(
        color = color.copy(alpha = 0.18f),
        topLeft = Offset(inset, barTop),
        size = Size(trackWidth, barHeight),
        cornerRadius = CornerRadius(barRadius)
    )
    drawRoundRect(
        color = color.copy(alpha = 0.85f),
        topLeft = Offset(inset, barTop),
        size = Size(progress.coerceIn(0f, 1f) * trackWidth, barHeight),
        cornerRadius = CornerRadius(barRadius)
    )
}

/** Draws a small dot in the top-right corner of the cell. */
fun DrawScope.drawReminderDot(color: Color) {
    val radius = 3.dp.toPx()
    // At density 1 in a 200px cell the centre is at x = 200 - 6 - 3 = 191, y = 9, keeping the dot
    // 6dp from both edges.
    val centerX = size.width - 6.dp.toPx() - radius
    val centerY = 6.dp.toPx() + radius
    drawCircle(
        color = color,
        radius = radius,
        center = Offset(centerX, centerY)
    )
}

/** Fraction of the programme elapsed at [nowMillis], or 0 when it is not airing. */
fun liveProgrammeProgress(program: IptvProgram, nowMillis: Long): Float {
    val duration = program.endUtcMillis - program.startUtcMillis
    // Only a programme with positive duration that is airing now gets a fraction; start 0, end
    // 3,600,000 and now 900,000 give 0.25. The end instant itself counts as not airing.
    if (duration > 0L && nowMillis >= program.startUtcMillis && nowMillis < program.endUtcMillis) {
        return ((nowMillis - program.startUtcMillis).toFloat() / duration).coerceIn(0f, 1f)
    }
    return 0f
}
