package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.data.repository.CloudSyncStatus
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
    /** The hero title's logo; null while it has none (or it is being looked up). */
    val heroLogoUrl: String? = null,
    val isHeroLogoLoading: Boolean = false,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isLoadError: Boolean = false,
    /** False while the rows shown are the cached ones of the last start, true once a load gave rows. */
    val isContentReady: Boolean = false,
    val error: String? = null,
    val toastMessage: String? = null,
    val toastType: ToastType = ToastType.INFO,
    /** The app update's state, whether its dialog is open, and whether the update banner shows. */
    val appUpdateStatus: UpdateStatus = UpdateStatus.Idle,
    val showAppUpdateDialog: Boolean = false,
    val showUpdateReminder: Boolean = false,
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
    /** Where the pushes of local changes to the cloud account stand. */
    val cloudSyncStatus: CloudSyncStatus = CloudSyncStatus.IDLE,
)
