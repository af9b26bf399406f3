package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/** Decodes a WebVTT sample, read as UTF-8 text. */
object VttSampleDecoder : SubtitleSampleDecoder() {
    /**
     * Arrow-style cue parsing is shared. This decoder only fixes the charset.
     */
    override fun decode(timeUs: Long, data: ByteArray, offset: Int, size: Int): DecodedCue =
        decodeArrowSample(timeUs, String(data, offset, size, Charsets.UTF_8))
}
