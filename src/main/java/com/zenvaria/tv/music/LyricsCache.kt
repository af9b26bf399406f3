package com.zenvaria.tv.music

/** Access-ordered cache that keeps at most 50 entries. */
internal class LyricsCache : LinkedHashMap<String, MusicLyrics>(32, 0.75f, true) {
    /**
     * The true access-order flag makes this evict the least recently read entry once a 51st is
     * added.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, MusicLyrics>?): Boolean = size > 50
}
