package com.zenvaria.tv.data.model

/**
 * A catalog an add-on declares in its manifest.
 */
data class AddonCatalog(
    val type: String,
    val id: String,
    val name: String? = null,
    val extra: List<AddonCatalogExtra>? = null
)

/**
 * An extra a catalog accepts, such as "search", "genre" or "skip".
 */
data class AddonCatalogExtra(
    val name: String
)
