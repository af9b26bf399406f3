package com.zenvaria.tv.data.model

/**
 * A public list found by catalog discovery, which the user can add as a catalog.
 */
data class CatalogDiscoveryResult(
    val sourceUrl: String,
    val likes: Int? = null,
    val itemCount: Int? = null,
    val title: String = "",
    // The list's id at its service (the catalog's source reference once added).
    val listId: String? = null
)
