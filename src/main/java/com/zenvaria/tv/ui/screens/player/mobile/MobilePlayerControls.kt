/*
 * Draws the bottom control strip and keeps it in step with the Player by polling. A LaunchedEffect
 * copies position, duration and playWhenReady into states every 500 ms. During a seek-bar drag,
 * seekFraction (-1 when idle) overrides the shown time. The end handler seeks and sets the
 * position itself, so the label and bar do not jump back before the next poll. The buttons call
 * the Player directly.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.player.playbackDurationMs
import com.zenvaria.tv.ui.screens.player.tv.formatPlaybackTime
import kotlinx.coroutines.delay

/**
 * The touch player's bottom section: position and length, the seek bar (a drag shows the target
 * and seeks on release, a lost drag seeks nowhere), rewind, play/pause, forward and the lock.
 */
@Composable
internal fun MobilePlayerBottomSection(
    player: Player,
    onLock: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The states are seeded from the player, so the first frame shows real values before polling
    // runs.
    val positionMs = remember { mutableLongStateOf(player.currentPosition) }
    val durationMs = remember { mutableLongStateOf(playbackDurationMs(player)) }
    val playWhenReady = remember { mutableStateOf(player.playWhenReady) }
    // Keyed on player, so a new player restarts polling; the loop ends only when the section
    // leaves composition.
    LaunchedEffect(player) {
        while (true) {
            positionMs.longValue = player.currentPosition
            durationMs.longValue = playbackDurationMs(player)
            playWhenReady.value = player.playWhenReady
            delay(POSITION_POLL_MS)
        }
    }
    // The measured track width, 0 until laid out. The drag handler gets it as a state, so it sees
    // later sizes.
    val trackWidthPx = remember { mutableIntStateOf(0) }
    // A non-negative value is the dragged fraction and takes over the shown time.
    val seekFraction = remember { mutableFloatStateOf(-1f) }
    // Start and move both just store the fraction; only the end handler seeks.
    val latestSeekStart = rememberUpdatedState({ fraction: Float -> seekFraction.floatValue = fraction })
    val latestSeekMove = rememberUpdatedState({ fraction: Float -> seekFraction.floatValue = fraction })
    // The target is fraction × duration, so 0.25 of a two-hour stream (7_200_000 ms) seeks to
    // 1_800_000 ms. The position is set right away so the label holds the target until the next
    // poll.
    val latestSeekEnd = rememberUpdatedState({
        val target = (seekFraction.floatValue * durationMs.longValue).toLong()
        seekFraction.floatValue = -1f
        player.seekTo(target)
        positionMs.longValue = target
    })
    // A lost drag only clears the fraction, and nothing seeks.
    val latestSeekCancel = rememberUpdatedState({ seekFraction.floatValue = -1f })
    val shownMs = if (seekFraction.floatValue >= 0f) (seekFraction.floatValue * durationMs.longValue).toLong() else positionMs.longValue
    // With no known duration the bar stays empty. Otherwise the progress is clamped to 0..1, so a
    // position past the reported length fills the bar.
    val progress = if (durationMs.longValue > 0L) (shownMs.toFloat() / durationMs.longValue).coerceIn(0f, 1f) else 0f

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.5f))
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(formatPlaybackTime(shownMs), color = Color.White)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(32.dp)
                    .padding(horizontal = 12.dp)
                    .testTag("mobile_seek_bar")
                    .onSizeChanged { trackWidthPx.intValue = it.width }
                    .pointerInput(durationMs.longValue) {
                        // The handler is keyed on duration, which it gets as a plain value, so it
                        // restarts when the length changes. The width and callbacks reach it as
                        // states.
                        awaitEachGesture {
                            with(
                                MobilePlayerControlsMobilePlayerBottomSectionClosure2x2x2x1x1(
                                    durationMs.longValue, trackWidthPx, latestSeekStart, latestSeekEnd,
                                    latestSeekMove, latestSeekCancel,
                                )
                            ) { invoke() }
                        }
                    },
                contentAlignment = Alignment.CenterStart,
            ) {
                // The dim box is the full track, and the white box over it fills the progress
                // fraction of the width.
                Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.3f)))
                Box(Modifier.fillMaxWidth(progress).height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color.White))
            }
            Text(formatPlaybackTime(durationMs.longValue), color = Color.White)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center) {
            IconButton(onClick = onLock) {
                Icon(Icons.Filled.Lock, contentDescription = stringResource(R.string.mplayer_cd_lock_controls), tint = Color.White)
            }
            IconButton(onClick = { player.seekTo((player.currentPosition - 10_000L).coerceAtLeast(0L)) }) {
                Icon(Icons.Filled.FastRewind, contentDescription = stringResource(R.string.player_cd_rewind), tint = Color.White)
            }
            // playWhenReady is read again right after the toggle, so the icon flips without
            // waiting for the poll.
            IconButton(onClick = {
                if (player.playWhenReady) player.pause() else player.play()
                playWhenReady.value = player.playWhenReady
            }) {
                Icon(
                    if (playWhenReady.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = stringResource(R.string.player_cd_pause),
                    tint = Color.White,
                )
            }
            IconButton(onClick = { player.seekTo(player.currentPosition + 10_000L) }) {
                Icon(Icons.Filled.FastForward, contentDescription = stringResource(R.string.player_cd_forward), tint = Color.White)
            }
        }
    }
}

/**
 * The polling interval, which sets how often the label and bar catch up with playback.
 */
private const val POSITION_POLL_MS = 500L
