/*
 * Reads the SubRip sample bytes as UTF-8 and hands the text, with the sample time, to
 * decodeArrowSample.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/** Raw demuxed samples for SubRip. */
internal object SubripSampleDecoder : SubtitleSampleDecoder() {
    override fun decode(timeUs: Long, data: ByteArray, offset: Int, size: Int): DecodedCue =
        decodeArrowSample(
            timeUs,
            String(data, offset, size, Charsets.UTF_8),
        )
}
