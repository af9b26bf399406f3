package com.zenvaria.tv.music

/** The artists (metas of type `artist`) listed in one addon catalog; empty when the fetch or parse fails. */
suspend fun loadArtists(source: MusicAddonSource, catalog: MusicAddonCatalog): List<MusicArtist> {
    return try {
        val url = source.url("catalog", "music", "${catalog.id}.json")
        val metas = source.get(url).list("metas")
            .filter { it.str("type") == "artist" }
        metas.map { with(source) { it.parseArtist() } }
    } catch (e: Throwable) {
        emptyList()
    }
}
