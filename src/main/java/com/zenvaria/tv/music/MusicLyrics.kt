package com.zenvaria.tv.music

/**
 * Lyrics for a track: time-synced lines when available, plain text otherwise,
 * or an instrumental marker. Empty overall means "no lyrics found".
 */
data class MusicLyrics(
    val synced: List<LyricLine> = emptyList(),
    val plain: String? = null,
    val instrumental: Boolean = false,
) {
    /** Index of the line active at [positionMs], or -1 before the first line. */
    fun activeIndex(positionMs: Long): Int {
        // Binary search; assumes synced is sorted by timeMs ascending.
        var lo = 0
        var hi = synced.lastIndex
        var best = -1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            // On equal times the last matching line wins, because lo keeps moving right.
            if (synced[mid].timeMs <= positionMs) { best = mid; lo = mid + 1 } else hi = mid - 1
        }
        return best
    }

    /**
     * A blank plain string counts as no lyrics.
     */
    val isEmpty: Boolean
        get() = synced.isEmpty() && plain.isNullOrBlank() && !instrumental
}
