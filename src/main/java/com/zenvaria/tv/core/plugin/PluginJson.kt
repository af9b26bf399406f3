/*
 * Builds the Moshi instance that the plugin code uses, with hand-written adapters for
 * repositories, scrapers and external plugin entries. objectAdapter reads any JSON value into
 * plain maps and lists and passes the map to a per-type read function. For writing, the type's
 * write function turns the model into a map, and Moshi emits that map as JSON. The Map helpers are
 * lenient: a field of the wrong type counts as absent and so takes the fallback the read function
 * gives.
 */
package com.zenvaria.tv.core.plugin

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.zenvaria.tv.domain.model.ExternalPluginEntry
import com.zenvaria.tv.domain.model.PluginRepository
import com.zenvaria.tv.domain.model.RepositoryType
import com.zenvaria.tv.domain.model.ScraperInfo

/**
 * The Moshi instance of the plugin system, with the JSON forms of the plugin model. Moshi reads no
 * Kotlin class by reflection, so each class is mapped here through a JSON object by field name;
 * a missing field takes the class's default, a missing required field fails the read.
 */
fun pluginMoshi(): Moshi = Moshi.Builder()
    .add(PluginRepository::class.java, objectAdapter(::repositoryFromJson, ::repositoryToJson))
    .add(ScraperInfo::class.java, objectAdapter(::scraperFromJson, ::scraperToJson))
    .add(ExternalPluginEntry::class.java, objectAdapter(::pluginEntryFromJson, ::pluginEntryToJson))
    .build()

/**
 * nullSafe handles JSON null on read and a null value on write before fromJson or toJson are
 * reached.
 */
private fun <T : Any> objectAdapter(
    read: (Map<String, Any?>) -> T,
    write: (T) -> Map<String, Any?>,
): JsonAdapter<T> = object : JsonAdapter<T>() {
    override fun fromJson(reader: JsonReader): T? {
        // readJsonValue turns the next value into plain Kotlin values: objects become maps, arrays
        // become lists and numbers become Doubles.
        val value = reader.readJsonValue() ?: return null
        @Suppress("UNCHECKED_CAST")
        val fields = value as? Map<String, Any?> ?: throw IllegalArgumentException("Expected an object")
        return read(fields)
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        // The write functions store enums by name, so this map holds only strings, numbers,
        // booleans, lists and nulls.
        writer.jsonValue(value?.let(write))
    }
}.nullSafe()

/**
 * Required field: a key that is absent, null or not a string throws, naming the field.
 */
private fun Map<String, Any?>.string(name: String): String =
    this[name] as? String ?: throw IllegalArgumentException("Missing field $name")

private fun Map<String, Any?>.stringOrNull(name: String): String? = this[name] as? String

/**
 * Any Number is accepted and toInt truncates it, e.g. 2.9 reads as 2.
 */
private fun Map<String, Any?>.int(name: String): Int? = (this[name] as? Number)?.toInt()

private fun Map<String, Any?>.bool(name: String): Boolean? = this[name] as? Boolean

/**
 * Items that are not strings are dropped, so ["movie", 1] reads as ["movie"]; a value that is not
 * a list reads as null.
 */
private fun Map<String, Any?>.strings(name: String): List<String>? =
    (this[name] as? List<*>)?.mapNotNull { it as? String }

/**
 * The name must match an enum constant exactly, so an unknown or differently cased value gives
 * null.
 */
private fun Map<String, Any?>.repoType(name: String): RepositoryType? =
    stringOrNull(name)?.let { type -> RepositoryType.entries.firstOrNull { it.name == type } }

/**
 * id and url are required; every other field falls back to empty text, 0 or JAVASCRIPT.
 */
private fun repositoryFromJson(json: Map<String, Any?>) = PluginRepository(
    id = json.string("id"),
    name = json.stringOrNull("name") ?: "",
    url = json.string("url"),
    type = json.repoType("type") ?: RepositoryType.JAVASCRIPT,
    description = json.stringOrNull("description") ?: "",
    scraperCount = json.int("scraperCount") ?: 0,
)

/**
 * type is written by enum name so that repoType can read it back.
 */
private fun repositoryToJson(repo: PluginRepository) = mapOf(
    "id" to repo.id,
    "name" to repo.name,
    "url" to repo.url,
    "type" to repo.type.name,
    "description" to repo.description,
    "scraperCount" to repo.scraperCount,
)

/**
 * name falls back to id. version accepts a string or a number, e.g. 3 becomes "3", while 3.5 also
 * becomes "3" because it passes through int.
 */
private fun scraperFromJson(json: Map<String, Any?>) = ScraperInfo(
    id = json.string("id"),
    name = json.stringOrNull("name") ?: json.string("id"),
    description = json.stringOrNull("description") ?: "",
    version = json.stringOrNull("version") ?: (json.int("version")?.toString() ?: ""),
    repository = json.stringOrNull("repository") ?: "",
    types = json.strings("types") ?: emptyList(),
    enabled = json.bool("enabled") ?: true,
    available = json.bool("available") ?: true,
    logo = json.stringOrNull("logo"),
    formats = json.strings("formats") ?: emptyList(),
    repoId = json.stringOrNull("repoId") ?: "",
    repoType = json.repoType("repoType") ?: RepositoryType.JAVASCRIPT,
)

/**
 * The keys mirror scraperFromJson, so a scraper written here reads back unchanged.
 */
private fun scraperToJson(scraper: ScraperInfo) = mapOf(
    "id" to scraper.id,
    "name" to scraper.name,
    "description" to scraper.description,
    "version" to scraper.version,
    "repository" to scraper.repository,
    "types" to scraper.types,
    "enabled" to scraper.enabled,
    "available" to scraper.available,
    "logo" to scraper.logo,
    "formats" to scraper.formats,
    "repoId" to scraper.repoId,
    "repoType" to scraper.repoType.name,
)

/**
 * internalName is required and also serves as the fallback name; version defaults to 0 and status
 * to 1.
 */
private fun pluginEntryFromJson(json: Map<String, Any?>) = ExternalPluginEntry(
    internalName = json.string("internalName"),
    name = json.stringOrNull("name") ?: json.string("internalName"),
    url = json.string("url"),
    version = json.int("version") ?: 0,
    status = json.int("status") ?: 1,
    description = json.stringOrNull("description"),
    tvTypes = json.strings("tvTypes"),
    iconUrl = json.stringOrNull("iconUrl"),
)

/**
 * Every field is written, including the nullable ones, so pluginEntryFromJson can rebuild the same
 * entry.
 */
private fun pluginEntryToJson(entry: ExternalPluginEntry) = mapOf(
    "internalName" to entry.internalName,
    "name" to entry.name,
    "url" to entry.url,
    "version" to entry.version,
    "status" to entry.status,
    "description" to entry.description,
    "tvTypes" to entry.tvTypes,
    "iconUrl" to entry.iconUrl,
)
