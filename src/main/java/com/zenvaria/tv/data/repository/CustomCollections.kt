/*
 * Tells user collections from preinstalled ones, and reads collection feeds into CatalogConfig
 * lists with Gson. parse checks only the feed's shape and keeps any failure in a Result, while
 * catalogs builds each entry and throws on the first invalid one.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Collections that a user or a partner put together, as opposed to the app's preinstalled ones. */
object CustomCollections {
    fun isCustom(catalog: CatalogConfig): Boolean =
        catalog.kind == CatalogKind.COLLECTION && !catalog.isPreinstalled()

    private val gson = Gson()

    /** Reads a collection feed fetched from [sourceUrl]: a JSON object holding its "catalogs". */
    fun parse(json: String, sourceUrl: String): Result<JsonObject> = runCatching {
        // A root that is not an object, or a catalogs value that is not an array, also throws
        // inside runCatching and becomes a failure.
        val root = JsonParser.parseString(json).asJsonObject
        require(root.getAsJsonArray("catalogs") != null) { "Collection feed without catalogs: $sourceUrl" }
        root
    }

    /**
     * The catalogs of a parsed collection feed, in the catalog settings' own fields; each needs an
     * id, a title and a source type, and fields it leaves out keep their defaults.
     */
    fun catalogs(collection: JsonObject): List<CatalogConfig> =
        collection.getAsJsonArray("catalogs").map { element ->
            val json = element.asJsonObject
            val id = json["id"]?.asString.orEmpty()
            val title = json["title"]?.asString.orEmpty()
            require(id.isNotBlank() && title.isNotBlank()) { "Invalid catalog" }
            // valueOf throws IllegalArgumentException for a missing or unknown source type.
            val sourceType = CatalogSourceType.valueOf(json["sourceType"]?.asString.orEmpty())
            val tree = gson.toJsonTree(CatalogConfig(id = id, title = title, sourceType = sourceType)).asJsonObject
            // A default CatalogConfig is serialised first and the feed's fields are laid over it,
            // so keys the feed leaves out or sets to null keep their defaults; keys that match no
            // field are ignored when reading back.
            json.entrySet().forEach { (key, value) -> if (!value.isJsonNull) tree.add(key, value) }
            gson.fromJson(tree, CatalogConfig::class.java)
        }
}
