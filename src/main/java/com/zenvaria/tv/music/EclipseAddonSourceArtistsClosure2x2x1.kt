package com.zenvaria.tv.music

import kotlinx.coroutines.CoroutineScope

/**
 * Loads a catalog's items and parses each one as an artist; any failure
 * yields an empty list.
 */
internal class EclipseAddonSourceArtistsClosure2x2x1(
    private val source: EclipseAddonSource,
    private val catalog: MusicAddonCatalog,
) : suspend (CoroutineScope) -> List<MusicArtist> {

    /**
     * Any exception from loading or parsing any one item returns an empty list, so a single bad
     * item discards the whole catalog.
     */
    override suspend fun invoke(scope: CoroutineScope): List<MusicArtist> = runCatching {
        source.catalogItems(catalog.id).map(source::parseArtist)
    }.getOrDefault(emptyList())
}
