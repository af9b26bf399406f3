/*
 * Immutable Service Home screen state: catalog, filter (ALL by default), page, featured item and
 * trailer.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

data class ServiceHomeUiState(
    val catalogId: String? = null,
    val filter: ServiceHome.Filter = ServiceHome.Filter.ALL,
    val page: ServiceHomePage = ServiceHomePage(),
    val featured: MediaItem? = null,
    val trailer: ServiceHomeTrailer? = null,
)
