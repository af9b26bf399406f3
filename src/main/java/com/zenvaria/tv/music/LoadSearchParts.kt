package com.zenvaria.tv.music

import com.google.gson.JsonObject

/** One search call against one catalog, returning its metas; empty when the call fails. */
suspend fun loadSearchParts(
    source: MusicAddonSource,
    catalog: MusicAddonCatalog,
    q: String,
): List<JsonObject> {
    return try {
        // The query becomes its own path segment, e.g. q = abba gives
        // `catalog/music/<id>/search=abba.json`.
        val url = source.url("catalog", "music", catalog.id, "search=$q.json")
        val json = source.get(url)
        json.list("metas")
    } catch (e: Throwable) {
        emptyList()
    }
}
