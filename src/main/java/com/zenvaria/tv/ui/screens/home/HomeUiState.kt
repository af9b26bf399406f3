package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/**
 * What the home screen shows: the catalog rows in their saved order, the hero title, and the
 * load state. [error] holds the message of a load that gave no rows. The rest are the profile's
 * home settings ([HomeProfilePreferences]).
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
    /** The hero's trailer preview: whether it plays on its own, with sound, and after how long. */
    val trailerAutoPlay: Boolean = true,
    val trailerSoundEnabled: Boolean = false,
    val heroTrailerDelayMs: Long = 1_000L,
    val trailerInCards: Boolean = true,
    /** The YouTube key of the hero's trailer; null while it has none (or trailers are off). */
    val heroTrailerUrl: String? = null,
    val netflixHomeStyle: Boolean = false,
    val showBudget: Boolean = false,
    val clockFormat: String = "24h",
    val smoothScrolling: Boolean = true,
)
