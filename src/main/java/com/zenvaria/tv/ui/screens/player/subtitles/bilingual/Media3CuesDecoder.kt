/*
 * Decodes one Media3 cue-serialized sample into a single DecodedCue. The text of all cues is
 * joined with newlines and cleaned, and times are converted from microseconds to milliseconds.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.media3.extractor.text.CueDecoder

internal class Media3CuesDecoder : SubtitleSampleDecoder() {
    private val decoder = CueDecoder()

    override fun decode(
        timeUs: Long,
        data: ByteArray,
        offset: Int,
        size: Int
    ): DecodedCue? {
        val bundle = decoder.decode(timeUs, data, offset, size)
        val text = SubtitleSampleDecoder.cleanText(
            bundle.cues.mapNotNull { it.text?.toString() }.joinToString("\n")
        )
        // A sample whose only content is bitmaps yields null. A sample with neither text nor
        // bitmaps still yields a cue with empty text.
        if (text.isEmpty() && bundle.cues.any { it.bitmap != null }) return null
        return DecodedCue(
            startMs = bundle.startTimeUs / 1_000L,
            endMs = if (bundle.durationUs == androidx.media3.common.C.TIME_UNSET) {
                null
            } else {
                (bundle.startTimeUs + bundle.durationUs) / 1_000L
            },
            text = text
        )
    }
}
