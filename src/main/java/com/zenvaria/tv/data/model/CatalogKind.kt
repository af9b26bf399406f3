/*
 * Display modes for a saved catalog, stored in CatalogConfig.kind and defaulting to STANDARD.
 */
package com.zenvaria.tv.data.model

/**
 * How a saved catalog is shown: a plain row, a collection of tiles, or a rail of collections.
 */
enum class CatalogKind {
    STANDARD,
    COLLECTION,
    COLLECTION_RAIL
}
