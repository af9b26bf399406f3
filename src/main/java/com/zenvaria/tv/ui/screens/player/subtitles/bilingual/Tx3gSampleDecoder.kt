package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import kotlin.math.min

/**
 * Decodes a tx3g sample. The sample holds a 2-byte big-endian text length,
 * then that many UTF-8 (or UTF-16 with byte-order mark) bytes, then trailing
 * style records we do not render. Length is clamped so a declared length past
 * the sample end (or a truncated sample) cannot read OOB.
 */
object Tx3gSampleDecoder : SubtitleSampleDecoder() {
    override fun decode(timeUs: Long, data: ByteArray, offset: Int, size: Int): DecodedCue {
        // A sample too short to hold the length field yields an empty cue at the sample time,
        // never an exception.
        if (size < 2) return DecodedCue(timeUs / 1000, null, "")
        // Big-endian: bytes 0x01 0x02 give a length of 258.
        val captionLength = ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)
        val clamped = min(captionLength, size - 2)
        val text = when {
            // A UTF-16 byte-order mark, FE FF, needs at least 2 bytes inside the clamped length.
            // Those 2 bytes are excluded from the decoded text.
            clamped >= 2 &&
                data[offset + 2] == 0xFE.toByte() && data[offset + 3] == 0xFF.toByte() ->
                String(data, offset + 4, clamped - 2, Charsets.UTF_16BE)
            else -> String(data, offset + 2, clamped, Charsets.UTF_8)
        }
        return DecodedCue(timeUs / 1000, null, cleanText(text))
    }
}
