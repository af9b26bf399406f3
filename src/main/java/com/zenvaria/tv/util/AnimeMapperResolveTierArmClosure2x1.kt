package com.zenvaria.tv.util

/**
 * Looks up the Kitsu episode count for a Kitsu id.
 */
internal class AnimeMapperResolveTierArmClosure2x1(
    private val mapper: AnimeMapper,
) : suspend (Int) -> Int? {
    /**
     * Returns the mapper's count unchanged, including null.
     */
    override suspend fun invoke(kitsuId: Int): Int? =
        mapper.getKitsuEpisodeCount(kitsuId)
}
