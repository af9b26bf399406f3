/*
 * Small state machine for one Back press. down() starts it, hold() fires at most once after
 * HOLD_MS, and release() reports whether the press was short. Callers feed key-downs, poll hold()
 * while the key is down, and end with release() or cancel() to reset.
 */
package com.zenvaria.tv.ui.screens.home

/**
 * One press of Back on home, from its key-down on: a fresh press, then, once it has been held
 * [HOLD_MS], the hold that returns home to its start (once a press). A cancelled press, or the
 * input layer leaving the screen, forgets it.
 */
class HomeBackPress {
    private var downAtMs = NOT_PRESSED
    private var holdDone = false

    /** Starts a press at [nowMs]; false for the auto-repeats of a press already down. */
    fun down(nowMs: Long): Boolean {
        // Auto-repeat key-downs keep the first down time, so the hold is measured from the real
        // press.
        if (downAtMs != NOT_PRESSED) return false
        downAtMs = nowMs
        holdDone = false
        return true
    }

    /** True once a press, when at [nowMs] it has been held [HOLD_MS] or longer. */
    fun hold(nowMs: Long): Boolean {
        // holdDone makes the hold fire once; e.g. down at 1000 gives false at 1500 and true at
        // 1600, then false after that.
        if (downAtMs == NOT_PRESSED || holdDone || nowMs - downAtMs < HOLD_MS) return false
        holdDone = true
        return true
    }

    /**
     * Ends the press at its release: true for a short press (neither held to the hold nor
     * cancelled), which then acts as Back.
     */
    fun release(): Boolean {
        // Read before cancel() clears the fields it depends on.
        val short = downAtMs != NOT_PRESSED && !holdDone
        cancel()
        return short
    }

    /** Forgets the press: neither a hold nor its release acts on it any more. */
    fun cancel() {
        downAtMs = NOT_PRESSED
        holdDone = false
    }

    private companion object {
        const val NOT_PRESSED = -1L
        const val HOLD_MS = 600L
    }
}
