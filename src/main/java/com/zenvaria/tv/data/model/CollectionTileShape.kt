/*
 * POSTER, the only shape, is the CatalogConfig default and makes Category.isPortrait true for a
 * collection row.
 */
package com.zenvaria.tv.data.model

/** Card shape the tiles of a collection row use. */
enum class CollectionTileShape {
    POSTER
}
