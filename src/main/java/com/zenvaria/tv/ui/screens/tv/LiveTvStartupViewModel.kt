package com.zenvaria.tv.ui.screens.tv

import androidx.lifecycle.ViewModel
import com.zenvaria.tv.data.repository.IptvRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Hilt supplies the repository, so this view model has no manual factory and must be obtained
 * through Hilt's view model lookup.
 */
@HiltViewModel
class LiveTvStartupViewModel @Inject constructor(
    private val iptvRepository: IptvRepository,
) : ViewModel() {

    /**
     * Starts false and is only ever set from outside; nothing here resets it.
     */
    var decided = false

    /** Channel to open on startup, or null if the lookup fails. */
    suspend fun startupChannelId(): String? =
        runCatching { iptvRepository.startupChannelId() }.getOrNull()
}
