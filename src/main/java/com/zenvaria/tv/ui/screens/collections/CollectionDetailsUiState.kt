package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.StreamingServicesResult

/**
 * A collection's page: its catalog, a movies and a series tab (each loading, then paged 12 at a
 * time), the title logos found so far ("<mediaType>_<id>" to URL) and the services of the
 * previewed title.
 */
data class CollectionDetailsUiState(
    val catalog: CatalogConfig? = null,
    val selectedTab: CollectionTab = CollectionTab.MOVIES,
    val movieItems: List<MediaItem> = emptyList(),
    val seriesItems: List<MediaItem> = emptyList(),
    val isLoadingMovies: Boolean = true,
    val isLoadingSeries: Boolean = true,
    val hasMoreMovies: Boolean = false,
    val hasMoreSeries: Boolean = false,
    val isNotFound: Boolean = false,
    val loadFailed: Boolean = false,
    val logoUrls: Map<String, String> = emptyMap(),
    val previewProviders: StreamingServicesResult? = null,
)
