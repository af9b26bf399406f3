package com.zenvaria.tv.cast

/**
 * Decides when a DLNA session is over, from periodic transport polls.
 *
 *  - unreachable: no position data and no transport state for
 *    [unreachableWindowMs] since the last response.
 *  - never-started: STOPPED/NO_MEDIA_PRESENT only counts as dead after
 *    [noPlaybackWindowMs] without the session playing once.
 *  - renderer-stopped: after a confirmed PLAYING, two consecutive
 *    STOPPED/NO_MEDIA_PRESENT polls end the session.
 *
 * Pure bookkeeping; all timestamps come from [nowMs].
 */
class DlnaSessionTracker(
    private val nowMs: () -> Long = { System.currentTimeMillis() },
    private val unreachableWindowMs: Long = 15_000L,
    private val noPlaybackWindowMs: Long = 20_000L,
    private val playRetryIntervalMs: Long = 2_000L,
) {
    enum class EndReason { UNREACHABLE, REMOTE_STOPPED, NO_PLAYBACK }

    private var startedAtMs = 0L
    private var lastResponseAtMs = 0L
    private var everPlayed = false
    private var stopStreak = 0
    /** True until the first PLAYING poll; Play re-sends only happen while
     *  this holds. */
    private var awaitingPlay = true
    private var playRetriesLeft = 0
    private var lastPlayRetryAtMs = 0L

    /** Call [start] once the session begins; [playRejected] marks the
     *  rejected-Play-on-load case that warrants Play re-sends. */
    fun start(playRejected: Boolean) {
        val now = nowMs()
        startedAtMs = now
        lastResponseAtMs = now
        everPlayed = false
        stopStreak = 0
        awaitingPlay = true
        // With a rejected Play, at most two re-sends are allowed; otherwise none.
        playRetriesLeft = if (playRejected) MAX_PLAY_RETRIES else 0
        // The first re-send waits a full interval from the start, e.g. 2000 ms after load.
        lastPlayRetryAtMs = now
    }

    /** Evaluate one poll. A null [state] means all transport queries failed;
     *  positionOk says whether position data came in at all. */
    fun onPoll(positionOk: Boolean, state: String?): EndReason? {
        val now = nowMs()
        // Only a poll that got nothing back at all lets the unreachable window run on, so one good
        // reply resets it.
        if (positionOk || state != null) {
            lastResponseAtMs = now
        }
        when (state) {
            null -> {
                // Ride out short blips, but don't poll a dead renderer forever.
                if (now - lastResponseAtMs >= unreachableWindowMs) return EndReason.UNREACHABLE
                // A failed poll breaks the STOPPED streak, so two stops separated by a blip do not
                // end the session.
                stopStreak = 0
            }
            "PLAYING" -> {
                everPlayed = true
                awaitingPlay = false
                // Once PLAYING is seen, Play is never re-sent for the rest of the session.
                playRetriesLeft = 0
                stopStreak = 0
            }
            "STOPPED", "NO_MEDIA_PRESENT" -> {
                if (everPlayed) {
                    // Needs two stops in a row; a single STOPPED poll after PLAYING is ridden out.
                    if (++stopStreak >= 2) return EndReason.REMOTE_STOPPED
                } else if (awaitingPlay && now - startedAtMs >= noPlaybackWindowMs) {
                    // Never reached PLAYING within the grace period.
                    return EndReason.NO_PLAYBACK
                }
            }
            else -> {
                stopStreak = 0
            }
        }
        return null
    }

    /** True when the caller should re-send Play: the renderer is neither
     *  playing nor transitioning, and the interval since the last (re)send
     *  has passed. [userPaused] suppresses retries while the user has the
     *  session paused. */
    fun shouldRetryPlay(state: String?, userPaused: Boolean): Boolean {
        if (!awaitingPlay || playRetriesLeft == 0 || userPaused) return false
        if (state == null) return false
        // Never let a retry interrupt a transition in progress.
        if (state == "TRANSITIONING") return false
        if (state == "PLAYING") return false
        if (nowMs() - lastPlayRetryAtMs < playRetryIntervalMs) return false
        return true
    }

    /** Record that a Play re-send happened. */
    fun notePlayRetry() {
        // Callers must check shouldRetryPlay first; it returns false at zero, which keeps this
        // count from going negative.
        playRetriesLeft--
        lastPlayRetryAtMs = nowMs()
    }

    companion object {
        const val MAX_PLAY_RETRIES = 2
    }
}
