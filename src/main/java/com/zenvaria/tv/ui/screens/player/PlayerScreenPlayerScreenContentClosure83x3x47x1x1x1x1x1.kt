/*
 * Runs an endless refresh loop that writes the formatted wall-clock time and a predicted finish
 * time into Compose state. The finish time is the current time plus the playback time still left.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x3x47x1x1x1x1x1(
    private val currentTime: MutableState<String>,
    private val clockFormat: String,
    private val endsAtTime: MutableState<String>,
    private val duration: MutableLongState,
    private val currentPosition: MutableLongState,
) : suspend (CoroutineScope) -> Unit {

    // Refreshes the wall clock and the predicted end time once a second.
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            val nowMs = System.currentTimeMillis()
            currentTime.value = formatPlayerClockTime(nowMs, clockFormat)
            // End time shows only for a positive duration and a non-negative position; otherwise
            // it is blanked.
            if (duration.longValue > 0 && currentPosition.longValue >= 0) {
                // Example: duration 3,600,000 and position 600,000 give 3,000,000 ms left, so the
                // end time is now plus 50 minutes; a position past the end gives zero.
                val remaining = (duration.longValue - currentPosition.longValue).coerceAtLeast(0)
                endsAtTime.value = formatPlayerClockTime(nowMs + remaining, clockFormat)
            } else {
                endsAtTime.value = ""
            }
            // The loop stops only when the coroutine is cancelled, which surfaces here.
            delay(1000)
        }
    }
}
