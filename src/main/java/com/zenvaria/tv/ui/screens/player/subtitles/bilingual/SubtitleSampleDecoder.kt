package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

/**
 * Turns one raw extracted subtitle sample into a normalized text cue; each
 * subclass handles one sample format.
 */
abstract class SubtitleSampleDecoder {
    /** Decode [size] bytes starting at [offset] into [data]. Returns the cleaned
     *  text plus an optional end time in ms, or null for a sample with no text to show. */
    abstract fun decode(timeUs: Long, data: ByteArray, offset: Int, size: Int): DecodedCue?

    companion object {
        /** Sample MIME types handled by the decoders. */
        const val MIME_VTT = "text/vtt"
        const val MIME_SUBRIP = "application/x-subrip"
        const val MIME_TX3G = "application/x-quicktime-tx3g"
        const val MIME_SSA = "text/x-ssa"
        const val MIME_MEDIA3_CUES = "application/x-media3-cues"

        /**
         * Decoder for the sample MIME type, or null when the track is an image
         * codec (PGS/VobSub/DVB bitmaps) or any other unsupported format —
         * those tracks are skipped, not crashed on.
         */
        fun forFormat(sampleMimeType: String?, codecs: String?): SubtitleSampleDecoder? {
            // A missing MIME type means no decoder; matching is case-insensitive from here on.
            val mime = sampleMimeType?.lowercase() ?: return null
            val codecsLower = codecs?.lowercase()
            // Bitmap tracks are rejected by either field, so a text-like MIME with a bitmap codec
            // string is still skipped.
            if (mime.isBitmap() || codecsLower.isBitmap()) return null
            return when (mime) {
                MIME_VTT, "text/x-webvtt" -> VttSampleDecoder
                MIME_SUBRIP -> SubripSampleDecoder
                MIME_TX3G -> Tx3gSampleDecoder
                MIME_SSA -> SsaSampleDecoder
                // A new instance per call, unlike the shared object decoders above, so any state
                // it holds stays per track.
                MIME_MEDIA3_CUES -> Media3CuesDecoder()
                else -> null
            }
        }

        private fun String?.isBitmap(): Boolean =
            this != null && (contains("pgs") || contains("vobsub") || contains("dvbsubs"))

        /**
         * Shared payload cleaner: strips ASS override blocks (`{...}`), turns
         * line-break escapes (`\N`, `\n`, `\h`) into breaks or spaces, removes
         * inline `<...>` tags, decodes a few HTML entities, trims each line,
         * and drops lines emptied by the cleaning.
         */
        fun cleanText(raw: String): String = raw
            .replace(Regex("\\{[^}]*\\}"), "")    // {...} override/styling blocks
            .replace("\\N", "\n").replace("\\n", "\n").replace("\\h", " ")
            .replace(Regex("<[^>]{1,40}>"), "")
            .replace("&amp;", "&").replace("&lt;", "<")
            .replace("&gt;", ">").replace("&nbsp;", " ")
            .lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")

        /** `h:mm:ss` with a `.`/`,`/`:` fraction separator, or `m:ss` with a `.`/`,` one. */
        internal fun parseTimestampMs(raw: String): Long? {
            val s = raw.trim()
            // Hours form first, so "1:02:03" is read as h:mm:ss, never as m:ss with extra digits;
            // the colon fraction separator is accepted only here.
            Regex("""^(\d+):(\d{1,2}):(\d{1,2})(?:[.,:](\d{1,3}))?$""").matchEntire(s)?.let { m ->
                val (h, mi, sec, frac) = m.destructured
                // Example: "1:02:03.5" gives ((1*60+2)*60+3)*1000 + 500 = 3723500.
                return ((h.toLong() * 60 + mi.toLong()) * 60 + sec.toLong()) * 1000 + fraction(frac)
            }
            // Minutes are capped at two digits, so "123:45" matches neither pattern and yields
            // null.
            Regex("""^(\d{1,2}):(\d{1,2})(?:[.,](\d{1,3}))?$""").matchEntire(s)?.let { m ->
                val (mi, sec, frac) = m.destructured
                return (mi.toLong() * 60 + sec.toLong()) * 1000 + fraction(frac)
            }
            return null
        }

        /**
         * The fraction is scaled by its digit count: "5" is 500 ms, "05" is 50 ms, "005" is 5 ms.
         */
        private fun fraction(fracDigits: String): Long = when (fracDigits.length) {
            0 -> 0L
            1 -> fracDigits.toLong() * 100
            2 -> fracDigits.toLong() * 10
            else -> fracDigits.take(3).toLong() // millisecond precision
        }
    }
}
