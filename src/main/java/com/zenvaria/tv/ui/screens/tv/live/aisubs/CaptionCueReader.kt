/*
 * Turns already-parsed media3 cue samples into caption sentences. Each feed decodes one sample,
 * joins its cue texts into one line and passes the line on unless it matches the previous one.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import androidx.media3.common.C
import androidx.media3.extractor.text.CueDecoder

/**
 * Reads media3 cue samples (text tracks the extractor already parsed) and hands each new line of
 * text on as a sentence; a line repeated in the next sample is not sent again.
 */
class CaptionCueReader(private val onSentence: (CaptionSentence) -> Unit) {
    private val decoder = CueDecoder()
    private var lastText: String? = null

    fun feed(timeUs: Long, data: ByteArray, offset: Int, size: Int) {
        val cues = decoder.decode(timeUs, data, offset, size)
        val text = cues.cues.mapNotNull { it.text?.toString() }
            .joinToString(" ")
            .replace(WHITESPACE, " ")
            .trim()
        // Only the previous text is compared, and an empty sample does not clear it, so the
        // sequence A, empty, A sends A once.
        if (text.isEmpty() || text == lastText) return
        lastText = text
        // A cue with no duration lasts UNTIMED_US, so a start of 10_000_000 µs ends at 13_000_000
        // µs.
        val endUs = if (cues.durationUs == C.TIME_UNSET) cues.startTimeUs + UNTIMED_US else cues.endTimeUs
        onSentence(CaptionSentence(cues.startTimeUs, endUs, text))
    }

    fun reset() {
        lastText = null
    }

    private companion object {
        val WHITESPACE = Regex("\\s+")

        /** How long a cue without its own duration is taken to last. */
        const val UNTIMED_US = 3_000_000L
    }
}
