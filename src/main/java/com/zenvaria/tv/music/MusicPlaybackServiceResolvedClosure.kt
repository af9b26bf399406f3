package com.zenvaria.tv.music

/**
 * Access-ordered LRU map of String -> Resolved; the eldest entry is dropped once more than
 * [MAX_ENTRIES] are held.
 */
internal class MusicPlaybackServiceResolvedClosure : LinkedHashMap<String, MusicPlaybackService.Resolved>(16, 0.75f, true) {
    /**
     * Called after each insert, so the map settles at MAX_ENTRIES; the 51st insert evicts the
     * least recently accessed key, since get() also refreshes order.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, MusicPlaybackService.Resolved>?): Boolean =
        size > MAX_ENTRIES
    companion object { const val MAX_ENTRIES = 50 }
}
