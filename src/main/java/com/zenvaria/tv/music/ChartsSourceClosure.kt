package com.zenvaria.tv.music

/**
 * Supplies an empty [MusicTaste] as the default taste.
 */
internal class ChartsSourceClosure : suspend () -> MusicTaste {
    /**
     * Each call builds a new MusicTaste, so callers never share one instance.
     */
    override suspend fun invoke(): MusicTaste = MusicTaste()
}
