/*
 * Builds the fullscreen player HUD: a three-part control bar with channel, programme title and
 * clock, then, for a known programme, a progress bar and a time line. hudControlBarPlacement is a
 * pure function that decides from measured sizes whether the bar fits on one line. HudControlBar
 * hands it one measured node per slot. FullscreenHud reports its own arrival and removal through
 * onVisibilityChanged and keeps a per-programme elapsed time that can be frozen; both the progress
 * bar and the minutes label read that value.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram

/**
 * Where the HUD bar's three parts go: on one line when the centre part fits between the start and
 * end parts (each kept [horizontalPadding] clear of it), centred on the bar; otherwise the start and
 * end parts share a first line and the centre part sits centred on a second one, [verticalPadding]
 * below. Each part is centred vertically on its line; the bar is at least [minHeight] tall.
 */
internal fun hudControlBarPlacement(
    width: Int,
    minHeight: Int,
    startWidth: Int,
    startHeight: Int,
    centerWidth: Int,
    centerHeight: Int,
    endWidth: Int,
    endHeight: Int,
    horizontalPadding: Int,
    verticalPadding: Int,
): HudBarPlacement {
    // Integer halving rounds down, and a centre part wider than the bar clamps to 0; width 1000
    // with a 300-wide centre gives 350.
    val centeredX = ((width - centerWidth) / 2).coerceAtLeast(0)
    // One line needs room on both sides. With start 200, end 80 and padding 16, 216 <= 350 and 666
    // <= 920, so it fits. A start part 400 wide fails (416 > 350) and moves the centre to a second
    // line.
    val oneLine = centeredX >= startWidth + horizontalPadding &&
        centeredX + centerWidth + horizontalPadding <= width - endWidth
    if (oneLine) {
        // Each part is centred in the tallest of the three parts and minHeight.
        val height = maxOf(minHeight, startHeight, centerHeight, endHeight)
        return HudBarPlacement(
            oneLine = true,
            height = height,
            startY = (height - startHeight) / 2,
            centerX = centeredX,
            centerY = (height - centerHeight) / 2,
            endY = (height - endHeight) / 2,
        )
    }
    // In the two-line case the start and end parts share a first line as tall as the taller of
    // them, so 40 and 30 give 40. With padding 8 and a 24-high centre, the bar is at least 72 high
    // and the centre sits at y 48, at the same centred x as before.
    val firstLine = maxOf(startHeight, endHeight)
    val height = maxOf(minHeight, firstLine + verticalPadding + centerHeight)
    return HudBarPlacement(
        oneLine = false,
        height = height,
        startY = (firstLine - startHeight) / 2,
        centerX = centeredX,
        centerY = firstLine + verticalPadding,
        endY = (firstLine - endHeight) / 2,
    )
}

/** The HUD's control bar: [start], [center] and [end], placed by [hudControlBarPlacement]. */
@Composable
internal fun HudControlBar(
    start: @Composable () -> Unit,
    center: @Composable () -> Unit,
    end: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each slot becomes its own list of measurables, and only the first node of each is passed on,
    // so every slot must emit at least one layout node or first() throws.
    Layout(
        contents = listOf(start, center, end),
        modifier = modifier,
    ) { measurables, constraints ->
        with(FullscreenHudHudControlBarClosure1x1) { measure(measurables.map { it.first() }, constraints) }
    }
}

/**
 * The fullscreen HUD over the playing channel: its number and name, the programme on now with its
 * elapsed time and progress, and the clock. While the stream buffers the elapsed time stands still.
 * [onVisibilityChanged] hears true when the HUD is shown and false when it leaves.
 */
@Composable
fun FullscreenHud(
    channel: IptvChannel,
    channelNumber: Int?,
    program: IptvProgram?,
    nowMs: Long,
    isBuffering: Boolean,
    modifier: Modifier = Modifier,
    onVisibilityChanged: ((Boolean) -> Unit)? = null,
) {
    // rememberUpdatedState lets the once-only effect below reach the newest callback without
    // restarting.
    val latestVisibilityChanged = rememberUpdatedState(onVisibilityChanged)
    // Keyed on Unit, so the effect runs once when the HUD enters composition and its dispose
    // result runs once when it leaves.
    DisposableEffect(Unit) {
        latestVisibilityChanged.value?.invoke(true)
        // The dispose result gets the State holder rather than the callback, so it can read
        // whichever callback is current at removal time.
        FullscreenHudFullscreenHudLambdaInlinedOnDisposeClosure9x0x1(latestVisibilityChanged)
    }
    // Elapsed time is never negative: it is 0 before the programme starts and 0 with no programme.
    // A start at 10:00 with now at 10:25 gives 1_500_000 ms.
    val currentElapsedShowMs = program?.let { (nowMs - it.startUtcMillis).coerceAtLeast(0L) } ?: 0L
    // Keyed on program, so a new programme drops any frozen value and starts again from null.
    val frozenElapsedMs = remember(program) { mutableStateOf<Long?>(null) }
    // Restarts whenever buffering flips or the live elapsed count changes, and hands the closure
    // the frozen state to set or clear.
    LaunchedEffect(isBuffering, currentElapsedShowMs) {
        FullscreenHudFullscreenHudClosure7x1x4x1(isBuffering, currentElapsedShowMs, frozenElapsedMs).invoke(this)
    }
    // A frozen value, when present, wins over the live count; the bar and the minutes label both
    // read this one value.
    val elapsedMs = frozenElapsedMs.value ?: currentElapsedShowMs
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.7f))
            .padding(horizontal = 24.dp, vertical = 16.dp)
            .testTag("live-hud")
    ) {
        // The start slot joins number and name with two spaces, for example "12  News", and shows
        // only the name when there is no number; the centre is empty without a programme.
        HudControlBar(
            start = {
                Text(
                    listOfNotNull(channelNumber?.toString(), channel.name).joinToString("  "),
                    color = LiveColors.fg,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            center = {
                Text(
                    program?.title.orEmpty(),
                    color = LiveColors.fg.copy(alpha = 0.85f),
                    fontSize = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            end = { Text(formatClock(nowMs), color = LiveColors.fgDim, style = LiveType.timeMono) },
            modifier = Modifier.fillMaxWidth(),
        )
        if (program != null) {
            // A programme whose end is not after its start still gives a divisor of 1, so the
            // progress division never divides by zero.
            val durationMs = (program.endUtcMillis - program.startUtcMillis).coerceAtLeast(1L)
            Spacer(Modifier.height(10.dp))
            // 45 minutes elapsed in a 90-minute programme gives 0.5; the clamp holds a programme
            // running past its end at a full bar.
            LinearProgressIndicator(
                progress = { (elapsedMs.toFloat() / durationMs).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth().height(3.dp),
                color = liveAccent(),
                trackColor = LiveColors.dividerStrong,
            )
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth()) {
                // Minutes are whole by integer division, so 1_500_000 ms shows as 25 min; the test
                // tag lets UI tests find this line.
                Text(
                    "${formatClock(program.startUtcMillis)} - ${formatClock(program.endUtcMillis)}  ·  ${elapsedMs / 60_000} min",
                    color = LiveColors.fgDim,
                    style = LiveType.timeMono,
                    modifier = Modifier.testTag("live-hud-elapsed"),
                )
            }
        }
    }
}
