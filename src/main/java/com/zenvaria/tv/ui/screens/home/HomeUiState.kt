package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/**
 * What the home screen shows: the catalog rows in their saved order, the hero title, and the
 * load state. [error] holds the message of a load that gave no rows.
 */
data class HomeUiState(
    val categories: List<Category> = emptyList(),
    val heroItem: MediaItem? = null,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isLoadError: Boolean = false,
    val error: String? = null,
    val toastMessage: String? = null,
    val toastType: ToastType = ToastType.INFO,
    /** Whether each row (by id) has more titles to load. */
    val categoryHasMoreMap: Map<String, Boolean> = emptyMap(),
)
