package com.zenvaria.tv.data.model

/**
 * A row of titles on the home, search and collection screens.
 */
data class Category(
    val id: String,
    val title: String,
    val items: List<MediaItem>
)

/**
 * Whether the row draws portrait (poster) cards: a collection row as its first tile is shaped,
 * any other row as its layout ([posterLayout]: the row's layout is posters).
 */
fun Category.isPortrait(posterLayout: Boolean): Boolean =
    if (id.startsWith("collection_row_")) items.firstOrNull()?.collectionTileShape == CollectionTileShape.POSTER else posterLayout
