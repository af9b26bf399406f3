/*
 * Holds the last key that passed and the time it passed, so one gate instance serves one stream of
 * key-down events; isArvioDpadNavigationKey tells which keys to run through it.
 */
package com.zenvaria.tv.ui.focus

import androidx.compose.ui.input.key.Key

/**
 * Thins out the auto-repeat of a held D-pad arrow, so focus does not fly past items: a fresh
 * press (repeat count 0) or another arrow always passes; the repeats of a held arrow pass at most
 * once per [minRepeatIntervalMs]. [reset] on release lets the next press through at once.
 */
class ArvioDpadRepeatGate(private val minRepeatIntervalMs: Long = DEFAULT_MIN_REPEAT_INTERVAL_MS) {
    private var lastKeyCode = NO_KEY
    private var lastPassedAtMs = 0L

    /** True when the key-down [keyCode] (its [repeatCount]-th repeat, at [nowMs]) is to be dropped. */
    fun shouldSkip(keyCode: Int, repeatCount: Int, nowMs: Long): Boolean {
        // A dropped repeat does not move lastPassedAtMs, so the gap counts from the last event
        // that passed. With 90 ms, a pass at 1000 drops a repeat at 1050 and lets one at 1095
        // through.
        if (repeatCount > 0 && keyCode == lastKeyCode && nowMs - lastPassedAtMs < minRepeatIntervalMs) return true
        lastKeyCode = keyCode
        lastPassedAtMs = nowMs
        return false
    }

    fun reset() {
        lastKeyCode = NO_KEY
        lastPassedAtMs = 0L
    }

    private companion object {
        const val NO_KEY = -1
        const val DEFAULT_MIN_REPEAT_INTERVAL_MS = 90L
    }
}

/** The four D-pad arrows. */
fun isArvioDpadNavigationKey(key: Key): Boolean =
    key == Key.DirectionUp || key == Key.DirectionDown || key == Key.DirectionLeft || key == Key.DirectionRight
