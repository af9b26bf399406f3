package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

/**
 * One page of a home server library.
 *
 * @property nextOffset offset of the next page as the server reports it; null when unknown.
 */
data class HomeServerCatalogPage(
    val items: List<MediaItem>,
    val hasMore: Boolean,
    val nextOffset: Int? = null
)
