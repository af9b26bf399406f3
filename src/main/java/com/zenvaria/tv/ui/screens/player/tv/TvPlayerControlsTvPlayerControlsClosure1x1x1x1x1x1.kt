/*
 * Runs forever, writing the formatted wall-clock time and a projected end time into two Compose
 * states each second; it ends only when its coroutine is cancelled, which can happen at the delay.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class TvPlayerControlsTvPlayerControlsClosure1x1x1x1x1x1(
    private val currentTime: MutableState<String>,
    private val formatClockTime: (Long, String) -> String,
    private val clockFormat: String,
    private val durationMs: Long,
    private val currentPositionMs: Long,
    private val endsAtTime: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    // Refreshes the wall clock and the "ends at" time once per second.
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            val now = System.currentTimeMillis()
            currentTime.value = formatClockTime(now, clockFormat)
            // Duration and position are fixed when the block is built, so the remaining time is
            // added to each new now; for example, 600000 minus 540000 gives now plus 60000. An
            // unknown duration or a negative position gives an empty string.
            endsAtTime.value = if (durationMs > 0 && currentPositionMs >= 0) {
                val remainingMs = (durationMs - currentPositionMs).coerceAtLeast(0L)
                formatClockTime(now + remainingMs, clockFormat)
            } else {
                ""
            }
            delay(1000)
        }
    }
}
