package com.zenvaria.tv.music

import kotlinx.coroutines.CoroutineScope

/**
 * Type-aware catalog loader: `track`-type catalogs collapse into a single
 * album tile carrying the first track's artwork and the item count; other
 * catalogs keep only their album and playlist items. Any failure yields null.
 */
internal class EclipseAddonSourceShelvesClosure2x2x1(
    private val source: EclipseAddonSource,
    private val catalog: MusicAddonCatalog,
) : suspend (CoroutineScope) -> MusicShelf? {

    /**
     * Returns null instead of throwing when loading or parsing fails, so one broken catalog yields
     * no shelf.
     */
    override suspend fun invoke(scope: CoroutineScope): MusicShelf? = runCatching {
        val items = source.catalogItems(catalog.id)
        // An empty track catalog produces a shelf with no albums rather than null.
        val albums = if (catalog.type == "track") {
            listOfNotNull(
                items.firstOrNull()?.let { first ->
                    MusicAlbum(
                        "catalog:${catalog.id}",
                        catalog.name,
                        source.addon.name,
                        null,
                        first.str("artworkURL"),
                        trackCount = items.size,
                    )
                },
            )
        } else {
            // Items whose type is neither album nor playlist, including a missing type, are
            // dropped.
            items
                .filter { it.str("type") == "album" || it.str("type") == "playlist" }
                .map { source.parseAlbum(it, it.str("type").orEmpty()) }
        }
        // The id combines addon and catalog ids, so catalogs with the same id in different addons
        // stay distinct.
        MusicShelf(key = "${source.addon.id}/${catalog.id}", albums = albums, title = catalog.name)
    }.getOrNull()
}
