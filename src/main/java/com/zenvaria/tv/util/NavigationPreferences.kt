/*
 * Stores each profile's hidden navigation sections in preferences as a JSON string array. Every
 * write goes through normalization, which keeps only known optional sections, drops duplicates and
 * orders them as OPTIONAL_NAVIGATION_SECTIONS does. Reads are lenient: null input counts as an
 * empty array, and malformed or non-array JSON gives an empty set. Visibility combines the stored
 * hidden set with a kids rule that hides a fixed group whatever the stored preference says.
 */
package com.zenvaria.tv.util

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

val OPTIONAL_NAVIGATION_SECTIONS = listOf("search", "watchlist", "tv", "news", "music", "music_phone")

val KIDS_HIDDEN_NAVIGATION_SECTIONS = setOf("tv", "news", "music", "music_phone")

fun encodeHiddenNavigationSections(values: Collection<String>?): String =
    Gson().toJson(normalizeHiddenNavigationSections(values))

fun hiddenNavigationSectionsKey(profileId: String): Preferences.Key<String> =
    stringPreferencesKey("profile_${profileId}_hidden_navigation_sections")

/**
 * Sections outside the optional list cannot be hidden by preference, so "settings" stays visible
 * even when listed in hidden.
 */
fun isNavigationSectionVisible(
    section: String,
    hidden: Collection<String>,
    isKids: Boolean = false,
): Boolean = (section !in OPTIONAL_NAVIGATION_SECTIONS || section !in hidden) &&
    (!isKids || section !in KIDS_HIDDEN_NAVIGATION_SECTIONS)

/**
 * Returns null when the profile has no stored value, so "never set" differs from an empty list.
 */
fun Preferences.navigationSectionsForCloud(profileId: String): List<String>? =
    get(hiddenNavigationSectionsKey(profileId))?.let(::readHiddenNavigationSections)?.toList()

/**
 * Example: ["music", "tv", "bogus", "tv"] becomes {"tv", "music"}.
 */
fun normalizeHiddenNavigationSections(values: Collection<String>?): Set<String> {
    val normalized = LinkedHashSet<String>()
    OPTIONAL_NAVIGATION_SECTIONS.forEach {
        if (values.orEmpty().contains(it)) normalized.add(it)
    }
    return normalized
}

fun readHiddenNavigationSections(json: String?): Set<String> {
    val invalid = emptySet<String>()
    return runCatching {
        val parsed = JsonParser.parseString(json ?: "[]")
        if (!parsed.isJsonArray) return@runCatching invalid
        // Only string entries are kept; anything else in the array is ignored
        normalizeHiddenNavigationSections(
            parsed.asJsonArray.mapNotNull { element: JsonElement ->
                element.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
            },
        )
    }.getOrElse { invalid }
}

fun MutablePreferences.restoreNavigationSections(
    profileId: String,
    hidden: Collection<String>?,
) {
    // A null collection leaves any stored value untouched, while an empty one writes "[]".
    hidden?.let { set(hiddenNavigationSectionsKey(profileId), encodeHiddenNavigationSections(it)) }
}
