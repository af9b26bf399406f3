/*
 * Decides whether a preview frame may be shown for a seek position. The provider's memory and disk
 * lookups call it with TIMESTAMP validity.
 */
package com.zenvaria.tv.ui.screens.player.preview

import kotlin.math.abs

/** A frame whose timestamp lies within this of the wanted position shows it. */
internal const val SEEK_PREVIEW_TIMESTAMP_TOLERANCE_MS = 10_000L

/**
 * Whether a frame stands for [positionMs]: by its timestamp [actualPositionMs] (within
 * [SEEK_PREVIEW_TIMESTAMP_TOLERANCE_MS]) or by the cue from [cueStartMs] to [cueEndMs] it was cut
 * for, as its [validity] says; an unverified frame stands for no position.
 */
internal fun seekPreviewTimeMatches(
    positionMs: Long,
    actualPositionMs: Long?,
    cueStartMs: Long?,
    cueEndMs: Long?,
    validity: SeekPreviewValidity,
): Boolean = when (validity) {
    // Position 35_000 matches a frame at 45_000 (a difference of 10_000, bound inclusive) but not
    // one at 45_001; negative positions never match.
    SeekPreviewValidity.TIMESTAMP ->
        actualPositionMs != null && positionMs >= 0L && abs(positionMs - actualPositionMs) <= SEEK_PREVIEW_TIMESTAMP_TOLERANCE_MS
    // The cue is half-open: a cue from 20_000 to 25_000 covers 24_999 but not 25_000.
    SeekPreviewValidity.CUE ->
        cueStartMs != null && cueEndMs != null && positionMs >= cueStartMs && positionMs < cueEndMs
    SeekPreviewValidity.UNVERIFIED -> false
}
