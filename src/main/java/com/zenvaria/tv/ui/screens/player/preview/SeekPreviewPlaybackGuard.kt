/*
 * Decides when background preview warming may start. Playback must stay healthy for eight seconds
 * in a row, and any strain blocks warming for thirty seconds.
 */
package com.zenvaria.tv.ui.screens.player.preview

internal class SeekPreviewPlaybackGuard {
    private var healthySinceMs: Long? = null
    private var strainedUntilMs = 0L

    fun mayWarm(
        nowMs: Long,
        playing: Boolean,
        ready: Boolean,
        bufferedMs: Long,
        browsing: Boolean,
        foreground: Boolean,
        resourceSafe: Boolean,
        minimumBufferedMs: Long = 8_000L
    ): Boolean {
        // The buffer threshold never drops below 4 s, so passing 2_000 still needs 4_000 ms
        // buffered.
        val healthy =
            playing && ready && bufferedMs >= minimumBufferedMs.coerceAtLeast(4_000L) &&
                !browsing && foreground && resourceSafe && nowMs >= strainedUntilMs
        if (!healthy) {
            healthySinceMs = null
            return false
        }
        // The first healthy call records the start time. For example, if playback is healthy from
        // 100_000 ms, warming is allowed from 108_000 ms, and any unhealthy call restarts the
        // count.
        val start = healthySinceMs ?: nowMs.also { healthySinceMs = it }
        return nowMs - start >= 8_000L
    }

    fun onPlaybackInterrupted() {
        healthySinceMs = null
    }

    fun onPlaybackStrain(nowMs: Long) {
        healthySinceMs = null
        strainedUntilMs = nowMs + 30_000L
    }
}
