/*
 * Reads fields out of Gson JsonObject trees without throwing. Every reader first checks the
 * element's kind, so absent keys, JSON null and mismatched kinds come back as null, an empty
 * object or an empty list. The extension readers do the work, and the call forms only forward to
 * them.
 */
package com.zenvaria.tv.music

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/*
 * Lenient readers for the JSON the music sources receive: a missing, null or wrongly typed
 * value reads as null (or an empty object/list), never as an exception.
 */

private fun JsonObject.primitive(key: String): JsonElement? =
    get(key)?.takeIf { it.isJsonPrimitive }

/** The value under [key] as text; numbers and booleans are given as their text. */
internal fun JsonObject.str(key: String): String? =
    primitive(key)?.asString

/** The value under [key] as a whole number; a numeric string counts, a fraction is cut. */
internal fun JsonObject.int(key: String): Int? =
    long(key)?.toInt()

/**
 * Example: 42, "42" and " 42.9 " all read as 42, while "abc", true and a nested object read as
 * null.
 */
internal fun JsonObject.long(key: String): Long? {
    val value = primitive(key)?.asJsonPrimitive ?: return null
    return when {
        value.isNumber -> value.asNumber.toLong()
        value.isString -> value.asString.trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
        else -> null
    }
}

/** The object under [key], or an empty object. */
internal fun JsonObject.obj(key: String): JsonObject =
    get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

/** The objects of the array under [key]; other elements are skipped. */
internal fun JsonObject.list(key: String): List<JsonObject> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray
        ?.filter { it.isJsonObject }
        ?.map { it.asJsonObject }
        .orEmpty()

/* The same readers in call form, as some sources write them. */

@JvmName("strOf")
internal fun str(o: JsonObject, key: String): String? = o.str(key)

/**
 * Each call form compiles to the same JVM signature as its extension twin, a static method taking
 * the object and the key, so a distinct JvmName keeps the two from clashing.
 */
@JvmName("intOf")
internal fun int(o: JsonObject, key: String): Int? = o.int(key)

@JvmName("longOf")
internal fun long(o: JsonObject, key: String): Long? = o.long(key)

@JvmName("listOf")
internal fun list(o: JsonObject, key: String): List<JsonObject> = o.list(key)
