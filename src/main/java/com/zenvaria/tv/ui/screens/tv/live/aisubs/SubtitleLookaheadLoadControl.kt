package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.os.SystemClock

import androidx.media3.exoplayer.LoadControl

/**
 * A [LoadControl] that holds playback start until the required subtitle look-ahead is buffered.
 * The actual memory budget stays the delegate's.
 */
internal class SubtitleLookaheadLoadControl(
    private val delegate: LoadControl,
) : LoadControl by delegate {

    /** Lookahead required before playback may start; 0 or less disables the hold. */
    @Volatile
    var requiredLookaheadUs: Long = 0L

    /**
     * True only while the last call returned false to wait for look-ahead.
     */
    @Volatile
    var holding: Boolean = false
        private set

    /** Reached the delegate memory target while the span wanted more. */
    @Volatile
    var cappedByMemory: Boolean = false

    /**
     * Buffered duration seen at the last check, recorded even when no hold is required.
     */
    @Volatile
    var lastBufferedUs: Long = 0L
        private set

    private var lastHoldLogMs = 0L

    override fun shouldStartPlayback(parameters: LoadControl.Parameters): Boolean {
        // The delegate's own start rule must pass first; this class only ever delays playback,
        // never starts it earlier.
        if (!delegate.shouldStartPlayback(parameters)) return false
        val required = requiredLookaheadUs
        lastBufferedUs = parameters.bufferedDurationUs
        if (required <= 0L) {
            holding = false
            return true
        }
        if (parameters.bufferedDurationUs >= required) {
            holding = false
            return true
        }
        // The span is longer than the memory budget can buffer: play on at the
        // cap instead of waiting for a target the allocator can never reach.
        if (!delegate.shouldContinueLoading(parameters)) {
            // The warning is logged once, on the first cap, because the flag stays set afterwards.
            if (!cappedByMemory) {
                LiveAiSubsLog.w(
                    "look-ahead capped by the buffer memory target at " +
                        "${parameters.bufferedDurationUs / 1000}ms"
                )
            }
            cappedByMemory = true
            holding = false
            return true
        }
        holding = true
        val now = SystemClock.elapsedRealtime()
        // Throttles the hold log to one line per second, since the player polls this often while
        // waiting.
        if (now - lastHoldLogMs >= HOLD_LOG_INTERVAL_MS) {
            lastHoldLogMs = now
            LiveAiSubsLog.i(
                "holding playback: buffered=${parameters.bufferedDurationUs / 1000}ms " +
                    "required=${required / 1000}ms rebuffering=${parameters.rebuffering}"
            )
        }
        return false
    }

    private companion object {
        const val HOLD_LOG_INTERVAL_MS = 1_000L
    }
}
