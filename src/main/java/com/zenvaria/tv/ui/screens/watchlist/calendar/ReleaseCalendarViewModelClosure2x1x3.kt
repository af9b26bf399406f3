package com.zenvaria.tv.ui.screens.watchlist.calendar

import com.zenvaria.tv.data.repository.calendarCacheDigest
import com.zenvaria.tv.util.ContentRating
import kotlinx.coroutines.flow.update

/**
 * Applies a freshly-built source triple to the calendar state on
 * the hosting ViewModel: bumps the request id, cancels the current job, and
 * — if the screen is in the foreground — kicks off a reload.
 */
internal class ReleaseCalendarViewModelClosure2x1x3(
    private val viewModel: ReleaseCalendarViewModel,
    private val profileId: String
) : suspend (Triple<List<String>, String, String>) -> Unit {
    override suspend operator fun invoke(source: Triple<List<String>, String, String>) {
        val (items, sourceKey, language) = source
        viewModel.contentLanguage = language
        // The digest covers profile, source, item keys and language, so a change to any of them
        // yields a new cache identity.
        viewModel.privateCacheIdentity = calendarCacheDigest("$profileId|$sourceKey|$items|$language")
        viewModel._homeUpcomingItems.value = emptyList<ReleaseEvent>()
        viewModel.readyIdentity.value = viewModel.privateCacheIdentity
        // Cancel the running load before bumping requestId so results from the older request can
        // be told apart and dropped.
        viewModel.loadJob?.cancel()
        viewModel.requestId++
        viewModel.sourceSnapshot = null
        viewModel.previewSourceCounts = emptyMap()
        viewModel._uiState.update {
            it.copy(
                releases = emptyList<ReleaseEvent>(),
                nuvioItems = emptyList(),
                previewSourceCounts = emptyMap(),
                nuvioLoading = emptySet(),
                nuvioFailed = emptySet(),
                regionCode = ContentRating.regionOf(language),
            )
        }
        // Loading is raised even in the background, so the screen shows a spinner until a reload
        // runs.
        viewModel._uiState.update { it.copy(isLoading = true) }
        if (viewModel.foreground) viewModel.reload(true)
    }
}
