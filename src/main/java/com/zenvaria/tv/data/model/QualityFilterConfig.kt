/*
 * Defines a user quality filter and stores the whole list of them as Gson JSON under one
 * preferences string key. readQualityFilters and encodeQualityFilters are the read and write
 * halves of that round trip.
 */
package com.zenvaria.tv.data.model

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A stream quality filter the user keeps in settings: a named [regexPattern] matched against the
 * names of the streams found, switched on or off by [enabled]. [deviceName] is the name the user
 * gives it (a device preset such as "Living room TV").
 */
data class QualityFilterConfig(
    val id: String,
    val deviceName: String,
    val regexPattern: String,
    val enabled: Boolean = true
)

/** The quality filters, as a JSON list in the settings store. */
val QUALITY_FILTERS_KEY: Preferences.Key<String> = stringPreferencesKey("quality_filters")

/** The stored quality filters; none when unset or unreadable. */
fun readQualityFilters(prefs: Preferences): List<QualityFilterConfig> =
    prefs[QUALITY_FILTERS_KEY]?.let {
        /**
         * The TypeToken keeps the list's element type at runtime, so Gson builds
         * QualityFilterConfig objects. Any parse failure becomes null, and null or a missing key
         * both end as an empty list.
         */
        runCatching { Gson().fromJson<List<QualityFilterConfig>>(it, object : TypeToken<List<QualityFilterConfig>>() {}.type) }.getOrNull()
    }.orEmpty()

/** [filters] as the settings store keeps them. */
fun encodeQualityFilters(filters: List<QualityFilterConfig>): String = Gson().toJson(filters)
