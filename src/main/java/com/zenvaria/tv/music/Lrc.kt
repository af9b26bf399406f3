/*
 * Turns LRC lyric text into LyricLine values ordered by time, one per leading time tag of each
 * line.
 */
package com.zenvaria.tv.music

/**
 * Reads LRC text (`[mm:ss.xx] line`) into time-synced lines, sorted by time. A line may carry
 * several time tags; tag-only lines such as `[ar:Artist]` and lines without a tag are skipped.
 */
object Lrc {
    /**
     * The groups are minutes (1 to 3 digits), seconds (1 or 2 digits) and an optional fraction
     * after '.' or ':'. A tag like [ar:Artist] fails because "ar" is not digits.
     */
    private val TAG = Regex("""\[(\d{1,3}):(\d{1,2})(?:[.:](\d{1,3}))?]""")

    fun parse(text: String): List<LyricLine> {
        val lines = ArrayList<LyricLine>()
        for (raw in text.lineSequence()) {
            val tags = TAG.findAll(raw).toList()
            // Only tags at the start of the line count; the lyric is what follows the last one.
            var end = 0
            val times = ArrayList<Long>()
            for (tag in tags) {
                // A tag found later in the text stops the scan: "Hi [00:10]" has no leading tag
                // and is skipped.
                if (tag.range.first != end) break
                val (min, sec, frac) = tag.destructured
                // Fractions are hundredths for two digits and milliseconds for three.
                val fracMs = when (frac.length) {
                    0 -> 0L
                    1 -> frac.toLong() * 100
                    2 -> frac.toLong() * 10
                    else -> frac.toLong()
                }
                // For example, [01:02.34] gives 60000 + 2000 + 340 = 62340 ms.
                times += min.toLong() * 60_000L + sec.toLong() * 1_000L + fracMs
                end = tag.range.last + 1
            }
            if (times.isEmpty()) continue
            // A line holding only time tags, such as "[00:05]", is kept with an empty lyric.
            val lyric = raw.substring(end).trim()
            times.forEach { lines += LyricLine(it, lyric) }
        }
        // sortedBy is stable, so lines that share a time keep their order in the text.
        return lines.sortedBy { it.timeMs }
    }
}
