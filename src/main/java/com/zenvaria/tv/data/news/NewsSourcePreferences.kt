/*
 * Edits and persists a profile's news source selection: the edit functions return updated
 * NewsSourceSelection copies, and encode/decode convert a selection to and from a JSON string
 * stored under a per-profile DataStore key. Custom feeds are added only after their URL is
 * normalized and validated. Decode applies the same checks again and drops any ids, custom entries
 * or topics it cannot resolve. Callers read the key, decode, apply edits, then encode and write
 * the result back.
 */
package com.zenvaria.tv.data.news

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI

/** Stores a profile's news source selection as JSON. */
object NewsSourcePreferences {

    private const val CUSTOM_PREFIX = "custom_"

    /**
     * Each profile gets its own key, so selections never mix between profiles.
     */
    fun key(profileId: String): Preferences.Key<String> =
        stringPreferencesKey("profile_${profileId}_news_sources")

    fun addCustom(
        selection: NewsSourceSelection,
        name: String,
        rawUrl: String,
    ): NewsSourceSelection? {
        // An unusable URL makes the add return null, and the selection stays as it was.
        val url = normalizeFeedUrl(rawUrl) ?: return null

        // A URL that is already registered is not added twice. Its existing provider is selected
        // instead, or the selection is returned unchanged if that provider is already selected.
        selection.customProviders.find { it.url == url }?.let { existing ->
            return if (existing.id in selection.selectedIds) {
                selection
            } else {
                selection.copy(selectedIds = selection.selectedIds + existing.id)
            }
        }

        // The id depends only on the URL, so adding the same feed again gives the same id; a hash
        // of -1 gives custom_ffffffff.
        val id = CUSTOM_PREFIX + Integer.toHexString(url.hashCode())
        val resolvedName = name.trim().ifBlank { hostLabel(url) }
        // URLs containing .co.il or .il/ get "he" and all others get "en".
        val language = if (url.contains(".co.il") || url.contains(".il/")) "he" else "en"
        val provider = NewsProvider(id, resolvedName, url, language, true)
        return selection.copy(
            selectedIds = selection.selectedIds + id,
            customProviders = selection.customProviders + provider,
        )
    }

    fun removeCustom(
        selection: NewsSourceSelection,
        providerId: String,
    ): NewsSourceSelection =
        selection.copy(
            selectedIds = selection.selectedIds - providerId,
            customProviders = selection.customProviders.filterNot { it.id == providerId },
        )

    fun toggleTopic(
        selection: NewsSourceSelection,
        topic: NewsTopic?,
    ): NewsSourceSelection =
        selection.copy(
            topics = when {
                // A null topic clears the filter, and with no topics covers accepts every
                // provider.
                topic == null -> emptyList()
                // Adding a topic re-sorts the list in enum order, so adding WORLD to [TECH] gives
                // [WORLD, TECH]. Removing a topic keeps the existing order.
                topic in selection.topics -> selection.topics - topic
                else -> (selection.topics + topic).sorted()
            },
        )

    fun toggle(
        selection: NewsSourceSelection,
        providerId: String,
    ): NewsSourceSelection =
        selection.copy(
            selectedIds = if (providerId in selection.selectedIds) {
                // Deselecting a custom provider keeps it in customProviders, so it can be selected
                // again later.
                selection.selectedIds - providerId
            } else {
                selection.selectedIds + providerId
            },
        )

    /**
     * isCustom is not written, and decode sets it back to true for every custom entry.
     */
    fun encode(selection: NewsSourceSelection): String =
        JsonObject().apply {
            add("selected", JsonArray().also { arr ->
                selection.selectedIds.distinct().forEach { arr.add(it) }
            })
            add("topics", JsonArray().also { arr ->
                selection.topics.distinct().forEach { arr.add(it.id) }
            })
            add("custom", JsonArray().also { arr ->
                selection.customProviders.forEach { p ->
                    arr.add(JsonObject().apply {
                        addProperty("id", p.id)
                        addProperty("name", p.name)
                        addProperty("url", p.url)
                        addProperty("language", p.language)
                    })
                }
            })
        }.toString()

    fun decode(json: String?): NewsSourceSelection {
        // Null, unparsable or non-object input falls back to the default preset selection, with no
        // custom feeds or topics.
        val root = runCatching { JsonParser.parseString(json.orEmpty()) }
            .getOrNull()
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?: return NewsSourceSelection(selectedIds = NewsProviders.getDefaultSelection())

        val custom = arrayOrEmpty(root, "custom")
            .mapNotNull { element ->
                val obj = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val id = obj.string("id") ?: return@mapNotNull null
                // Entries without a string id or a valid http(s) URL are skipped, and for
                // duplicate ids the first entry is kept.
                val url = obj.string("url")?.takeIf(::isValidFeedUrl) ?: return@mapNotNull null
                // Only ids carrying the custom prefix are accepted.
                if (!id.startsWith(CUSTOM_PREFIX)) return@mapNotNull null
                NewsProvider(
                    id = id,
                    name = obj.string("name")?.takeIf(String::isNotBlank) ?: hostLabel(url),
                    url = url,
                    language = obj.string("language") ?: "en",
                    isCustom = true,
                )
            }
            .distinctBy { it.id }

        // A selected id is kept only if it names a preset or a custom provider that survived
        // decoding, so removed feeds drop out.
        val knownIds = NewsProviders.presets.map { it.id }.toSet() + custom.map { it.id }
        val selected = arrayOrEmpty(root, "selected")
            .mapNotNull { it.takeIf { e -> e.isJsonPrimitive && e.asJsonPrimitive.isString }?.asString }
            .filter(knownIds::contains)
            .distinct()

        // Unknown topic ids are dropped, and the rest are sorted to match the order toggleTopic
        // keeps.
        val topics = arrayOrEmpty(root, "topics")
            .mapNotNull {
                it.takeIf { e -> e.isJsonPrimitive && e.asJsonPrimitive.isString }?.asString
                    ?.let { id -> NewsTopic.fromId(id) }
            }
            .distinct()
            .sorted()

        return NewsSourceSelection(selected, custom, topics)
    }

    /**
     * Non-string values give null, and strings are trimmed.
     */
    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString?.trim()

    private fun arrayOrEmpty(root: JsonObject, name: String): List<JsonElement> =
        root.get(name)?.takeIf(JsonElement::isJsonArray)?.asJsonArray?.toList().orEmpty()

    private fun hostLabel(url: String): String =
        runCatching { URI(url).host?.removePrefix("www.") }.getOrNull() ?: url

    /**
     * Parse errors count as invalid, and a host without a dot, such as localhost, is rejected.
     */
    private fun isValidFeedUrl(url: String): Boolean = runCatching {
        val uri = URI(url)
        (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrBlank() && uri.host.contains('.')
    }.getOrDefault(false)

    /** Accepts `https://feeds.bbci.co.uk/news/world/rss.xml` or a bare host. */
    fun normalizeFeedUrl(raw: String): String? {
        val withScheme = raw.trim().let { input ->
            if (input.startsWith("http://") || input.startsWith("https://")) input else "https://$input"
        }
        return withScheme.takeIf(::isValidFeedUrl)
    }
}
