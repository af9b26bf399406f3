package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.HomeServerKind
import com.zenvaria.tv.ui.screens.home.ToastType

/**
 * What the library screen shows: the sources it can list, the selected one and its titles split
 * into movies and shows, paging flags, an error and a toast.
 */
data class WatchlistUiState(
    val availableSources: List<WatchlistSourceItem> = emptyList(),
    val selectedSourceId: String? = null,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasMoreActiveSourceItems: Boolean = false,
    val movies: List<MediaItem> = emptyList(),
    val tvShows: List<MediaItem> = emptyList(),
    val error: String? = null,
    val toastMessage: String? = null,
    val toastType: ToastType = ToastType.INFO,
    val homeServerKinds: List<HomeServerKind> = emptyList(),
)
