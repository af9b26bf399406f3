/*
 * Counts VAD frames of stream time. anchor() fixes the starting frame once, advance() hands out
 * consecutive numbers, and reset() lets the next anchor() count afresh.
 */
package com.zenvaria.tv.ui.screens.player.audiosync

/**
 * Places 16 kHz mono audio on the stream's timeline in VAD frames of [FRAME_SAMPLES] samples
 * (32 ms): frame n starts at n * 32 ms of stream time.
 */
class SpeechTimeline {
    /** The frame the next analysed chunk belongs to; -1 until audio with a time arrives. */
    var nextFrame = -1
        private set

    /** Starts counting at the frame of [timeUs] unless audio already runs continuously. */
    fun anchor(timeUs: Long) {
        // Division truncates, so 1_000_000 µs gives frame 31 rather than 31.25.
        if (nextFrame < 0) nextFrame = (timeUs / FRAME_US).toInt()
    }

    fun advance(): Int = nextFrame++

    fun reset() {
        nextFrame = -1
    }

    companion object {
        const val FRAME_SAMPLES = 512
        const val FRAME_US = 32_000L
    }
}
