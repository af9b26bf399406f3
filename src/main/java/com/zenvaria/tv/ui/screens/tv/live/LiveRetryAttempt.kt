package com.zenvaria.tv.ui.screens.tv.live

/** How long playback must have run since it became ready for a drop to count as a fresh one. */
const val LIVE_RETRY_STABLE_PLAYBACK_MS = 30_000L

/**
 * The attempt number of the next reconnect after a drop: a stream that played for at least
 * [LIVE_RETRY_STABLE_PLAYBACK_MS] since it became ready ([readySinceMs]) starts again at 1;
 * one that never became ready, or dropped soon after, counts on from [current].
 */
fun liveRetryAttempt(current: Int, readySinceMs: Long?, nowMs: Long): Int =
    if (readySinceMs != null && nowMs - readySinceMs >= LIVE_RETRY_STABLE_PLAYBACK_MS) 1 else current + 1
