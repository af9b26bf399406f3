package com.zenvaria.tv.data.repository

import java.util.Locale

/**
 * Example: "kids-top  picks" becomes "Kids Top Picks"; empty or dash-only input gives "Custom
 * Catalog".
 */
internal fun String.toDisplayTitle(): String {
    return this
        .replace('-', ' ')
        .split(' ')
        .filter { it.isNotBlank() }
        .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase(Locale.ROOT) } }
        .ifBlank { "Custom Catalog" }
}
