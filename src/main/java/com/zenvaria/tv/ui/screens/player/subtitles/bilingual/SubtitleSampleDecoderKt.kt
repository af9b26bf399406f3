@file:JvmName("SubtitleSampleDecoderKt")

package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * Shared tail of the WebVTT and SubRip decoders: find the first `-->` arrow
 * line, parse cue-relative start/end around it, clean the remaining lines as
 * the payload. The end is derived only when strictly greater than the start.
 */
internal fun decodeArrowSample(timeUs: Long, raw: String): DecodedCue {
    // The sample time is the absolute start; the timestamps inside the block are used only for the
    // cue length.
    val startMs = timeUs / 1000
    val lines = raw.replace("\r\n", "\n").split('\n')
    val arrowAt = lines.indexOfFirst { it.contains("-->") }
    if (arrowAt < 0) {
        // No timing line (defensive): whole block is payload.
        return DecodedCue(startMs, null, SubtitleSampleDecoder.cleanText(raw.removePrefix("WEBVTT")))
    }
    val timeParts = lines[arrowAt].split("-->")
    // An unparsable start is taken as 0, so the end still gives a duration from zero.
    val start = SubtitleSampleDecoder.parseTimestampMs(timeParts[0]) ?: 0L
    // Cue settings may follow the end timestamp: `start --> end line:90%`.
    val endRaw = timeParts.getOrElse(1) { "" }.trim().substringBefore(' ')
    // An end that does not come after the start is dropped, so no cue gets a zero or negative
    // length.
    val end = SubtitleSampleDecoder.parseTimestampMs(endRaw)?.takeIf { it > start }
    // Lines before the arrow, such as a cue id or "WEBVTT" header, are never part of the text.
    val text = SubtitleSampleDecoder.cleanText(lines.drop(arrowAt + 1).joinToString("\n"))
    return DecodedCue(
        startMs = startMs,
        endMs = end?.let { startMs + (it - start) },
        text = text,
    )
}
