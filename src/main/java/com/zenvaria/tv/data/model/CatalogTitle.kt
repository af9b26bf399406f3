package com.zenvaria.tv.data.model

/**
 * A catalog or collection source title as shown on a row: trimmed, inner runs of whitespace as
 * one space; null when nothing is left.
 */
fun String?.cleanCatalogTitle(): String? =
    this?.trim()?.replace(Regex("\\s+"), " ")?.takeIf { it.isNotEmpty() }
