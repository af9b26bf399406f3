@file:JvmName("LiveCueSchedulerKt")

package com.zenvaria.tv.ui.screens.tv.live.aisubs

import kotlin.math.abs

/**
 * Keeps translated cues paced to the playback position.
 *
 * - Display time is measured from the playback position passed in, never wall-clock.
 * - Cues show at `startUs` and expire at `endUs`, held within 1.2–6.0 s
 *   (long sentences split + time-apportioned).
 * - Too-late cues are dropped, never shown late.
 */
class LiveCueScheduler {
    private val cues = mutableListOf<LiveCue>()
    private var lastShown: LiveCue? = null

    /** Cues dropped because they arrived at/after their display-end. */
    var lateDropped: Int = 0
        private set

    /** Distinct cues ever put on screen. */
    var shown: Int = 0
        private set

    /** Queue translated cues, dropping any whose display window already passed. */
    fun add(newCues: List<LiveCue>, positionUs: Long) {
        for (cue in newCues.flatMap { split(it) }) {
            if (cue.text.isBlank()) continue
            // next = null gives the longest possible window, so a cue is dropped only when even
            // that window has already passed.
            if (positionUs >= displayEnd(cue, next = null)) {
                lateDropped++
                continue
            }
            // Insert after every cue starting at or before this one, keeping start order.
            val index = cues.indexOfFirst { it.startUs > cue.startUs }
            // A negative index means no queued cue starts later, so the cue is appended at the
            // end.
            cues.add(if (index < 0) cues.size else index, cue)
        }
    }

    /** Hard reset. */
    fun clear() {
        cues.clear()
        lastShown = null
    }

    /** The cue to show at [positionUs], or null in a gap. Evicts long-elapsed cues. */
    fun cueAt(positionUs: Long): LiveCue? {
        var current: LiveCue? = null
        val size = cues.size
        var i = 0
        while (i < size) {
            val cue = cues[i]
            if (cue.startUs > positionUs) break
            i++
            if (positionUs < displayEnd(cue, cues.getOrNull(i))) current = cue
        }
        // Forget cues whose window ended more than FORGET_AFTER_US ago.
        cues.removeAll { displayEnd(it, next = null) < positionUs - FORGET_AFTER_US }

        // Count a transition into a new cue.
        if (current != null && current != lastShown) shown++
        lastShown = current
        return current
    }

    /** Queued cue count — diagnostics. */
    val pendingCount: Int get() = cues.size

    private fun displayEnd(cue: LiveCue, next: LiveCue?): Long {
        // Hold each cue between 1.2 s and 6 s, ending no later than a later-starting successor.
        val end = cue.endUs
            .coerceAtLeast(cue.startUs + MIN_DISPLAY_US)
            .coerceAtMost(cue.startUs + MAX_DISPLAY_US)
        // Only a successor with a strictly later start shortens the window; an equal start leaves
        // it unchanged.
        return next?.let { if (it.startUs > cue.startUs) end.coerceAtMost(it.startUs) else end } ?: end
    }

    companion object {
        private const val FORGET_AFTER_US = 30_000_000L
        const val MAX_DISPLAY_US = 6_000_000L
        const val MIN_DISPLAY_US = 1_200_000L
        const val SPLIT_CHARS = 84

        /**
         * Splits a long cue at the space closest to its middle, dividing the time
         * window in proportion to each part's length.
         */
        fun split(cue: LiveCue): List<LiveCue> {
            val text = cue.text.trim()
            if (text.length <= SPLIT_CHARS) return listOf(cue.copy(text = text))
            val middle = text.length / 2
            // With no space in the text, the long cue is kept whole.
            val splitAt = text.indices.filter { text[it] == ' ' }.minByOrNull { abs(it - middle) }
                ?: return listOf(cue.copy(text = text))
            val first = text.substring(0, splitAt).trim()
            val second = text.substring(splitAt + 1).trim()
            if (first.isEmpty() || second.isEmpty()) return listOf(cue.copy(text = text))
            // An inverted window counts as zero duration, so both parts start at startUs.
            val duration = (cue.endUs - cue.startUs).coerceAtLeast(0L)
            // For example, 0–4,000,000 µs with parts of 30 and 10 characters gives a boundary at
            // 3,000,000 µs.
            val boundary = cue.startUs + duration * first.length / (first.length + second.length)
            return listOf(
                cue.copy(endUs = boundary, text = first),
                cue.copy(startUs = boundary, text = second),
            )
        }
    }
}
