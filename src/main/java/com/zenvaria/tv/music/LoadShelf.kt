package com.zenvaria.tv.music

/** One catalog's albums (metas of type `album`) as a shelf with id `addonId/catalogId`; `null` when the fetch or parse fails. */
suspend fun loadShelf(source: MusicAddonSource, catalog: MusicAddonCatalog): MusicShelf? {
    return try {
        val url = source.url("catalog", "music", "${catalog.id}.json")
        // Only album metas are kept; one failing parseAlbum drops the whole shelf, since the catch
        // covers the map.
        val albums = source.get(url).list("metas")
            .filter { it.str("type") == "album" }
            .map { with(source) { it.parseAlbum() } }
        MusicShelf("${source.addon.id}/${catalog.id}", albums, title = catalog.name)
    } catch (e: Throwable) {
        null
    }
}
