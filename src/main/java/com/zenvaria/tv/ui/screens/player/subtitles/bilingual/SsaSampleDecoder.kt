/*
 * Turns one SSA/ASS dialogue sample into a cue. Its start is the sample time, and its end, when
 * one can be derived, keeps the line's own duration.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/** SSA/ASS `Dialogue:` extraction for text-subtitle samples. */
internal object SsaSampleDecoder : SubtitleSampleDecoder() {
    override fun decode(timeUs: Long, data: ByteArray, offset: Int, size: Int): DecodedCue {
        val normalized = String(data, offset, size, Charsets.UTF_8)
            .trim()
            .removePrefix("Dialogue:")
            .trim()
        // The dialogue text itself may contain commas, so splitting stops at the text field.
        val fields = normalized.split(',', limit = 11)
        val startMs = timeUs / 1_000L
        // With fewer than 11 fields, the whole cleaned line becomes the text and the cue has no
        // end.
        if (fields.size < SSA_DIALOGUE_FIELD_COUNT) {
            return DecodedCue(startMs, null, cleanText(normalized))
        }
        val relativeStart = parseTimestampMs(fields[0]) ?: 0L
        // If fields 0 and 1 parse to 1,000 and 3,500 ms at a sample time of 10,000 ms, endMs is
        // 12,500; an end not after the start gives null.
        val relativeEnd = parseTimestampMs(fields[1])?.takeIf { it > relativeStart }
        return DecodedCue(
            startMs = startMs,
            endMs = relativeEnd?.let { startMs + it - relativeStart },
            text = cleanText(fields[10]),
        )
    }

    private const val SSA_DIALOGUE_FIELD_COUNT = 11
}
