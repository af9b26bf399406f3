package com.zenvaria.tv.data.repository.wetrakr

import com.google.gson.JsonObject

internal const val WETRAKR_CLIENT_ID = "YOUR_WETRAKR_CLIENT_ID"

internal fun JsonObject.obj(key: String): JsonObject = get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
/**
 * Values that cannot be read as a string, such as arrays or objects, give null instead of
 * throwing.
 */
internal fun JsonObject.text(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asString }.getOrNull() }
internal fun JsonObject.int(key: String): Int? = text(key)?.toIntOrNull()
/**
 * Ids of zero or below are treated as absent.
 */
internal fun JsonObject.tmdb(): Int? = obj("ids").int("tmdb")?.takeIf { it > 0 }
