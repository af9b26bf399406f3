/*
 * Parses CloudStream repository documents. parseRepository reads the head with org.json and treats
 * a missing pluginLists array as "not a repository". parsePluginList decodes a plugin list with
 * Moshi, first as a generic list and then entry by entry, so one malformed entry drops only
 * itself.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import com.squareup.moshi.Moshi
import com.zenvaria.tv.domain.model.ExternalPluginEntry
import javax.inject.Inject
import org.json.JSONObject

/** Head of a CloudStream repository: its name and the URLs of its plugin lists. */
data class ExternalRepository(
    val name: String,
    val description: String?,
    val pluginLists: List<String>,
)

/**
 * Reads CloudStream repositories: the repository JSON (`name`, `pluginLists`) and the plugin
 * lists it points to (arrays of extension entries).
 */
class ExternalRepoParser @Inject constructor(
    private val moshi: Moshi,
) {
    /** The repository head, or null when [json] is no CloudStream repository. */
    fun parseRepository(json: String): ExternalRepository? = try {
        // Invalid JSON, or a root that is not an object, throws JSONException, and the catch below
        // returns null.
        val root = JSONObject(json)
        val lists = root.optJSONArray("pluginLists")
        if (lists == null) {
            null
        } else {
            ExternalRepository(
                name = root.optString("name"),
                description = root.optString("description").takeIf { it.isNotBlank() },
                pluginLists = (0 until lists.length()).mapNotNull { lists.optString(it).takeIf(String::isNotBlank) },
            )
        }
    } catch (e: org.json.JSONException) {
        null
    }

    /** Entries of a plugin list; an entry without a URL or internal name is skipped. */
    fun parsePluginList(json: String): List<ExternalPluginEntry> {
        val entryAdapter = moshi.adapter(ExternalPluginEntry::class.java)
        val items = try {
            // Non-array or malformed JSON decodes to null, or throws, and either case gives an
            // empty list.
            moshi.adapter(List::class.java).fromJson(json)
        } catch (e: Exception) {
            null
        } ?: return emptyList()
        return items.mapNotNull { item ->
            try {
                entryAdapter.fromJsonValue(item)
            } catch (e: Exception) {
                null
            }
        }.filter { it.url.isNotBlank() }
    }
}
