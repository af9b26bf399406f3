/*
 * Holds a preview bitmap with the timing and source data used to decide whether it may be shown
 * for a seek position. Exact frames are checked by isValidFor, which passes the time test to
 * seekPreviewTimeMatches; approximate frames take a looser test in isDisplayableFor.
 */
package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap

data class SeekPreviewFrame(
    val bitmap: Bitmap,
    val positionMs: Long,
    val requestedPositionMs: Long = positionMs,
    val actualPositionMs: Long? = positionMs,
    val cueStartMs: Long? = null,
    val cueEndMs: Long? = null,
    val sourceGeneration: Long = 0L,
    val requestId: Long = 0L,
    val sourceIdentity: String = "",
    val origin: SeekPreviewOrigin = SeekPreviewOrigin.DECODER,
    val validity: SeekPreviewValidity = SeekPreviewValidity.TIMESTAMP,
    val approximate: Boolean = false,
) {
    /**
     * Approximate frames always fail. If the generation argument is omitted it defaults to this
     * frame's own, so the generation check passes.
     */
    fun isValidFor(
        positionMs: Long,
        sourceGeneration: Long = this.sourceGeneration,
    ): Boolean =
        !approximate &&
            sourceGeneration == this.sourceGeneration &&
            seekPreviewTimeMatches(
                positionMs,
                actualPositionMs,
                cueStartMs,
                cueEndMs,
                validity
            )

    fun isDisplayableFor(
        positionMs: Long,
        sourceGeneration: Long = this.sourceGeneration,
    ): Boolean {
        // Exact frames are displayable exactly when valid. For approximate ones, with position
        // 120000: actual 150000 differs by 30000 and is shown; actual 185000 differs by 65000 and
        // is not.
        if (!approximate) return isValidFor(positionMs, sourceGeneration)
        // Approximate frames are only shown when they lie within one minute of the requested position.
        return sourceGeneration == this.sourceGeneration &&
            requestedPositionMs == positionMs &&
            validity == SeekPreviewValidity.TIMESTAMP &&
            actualPositionMs != null &&
            positionMs >= 0L &&
            actualPositionMs >= 0L &&
            kotlin.math.abs(positionMs - actualPositionMs) <= 60000L
    }
}
