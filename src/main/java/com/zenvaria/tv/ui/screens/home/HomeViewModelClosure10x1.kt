/*
 * Collector that, on each Unit emission, reads continue-watching entries from the watch-history
 * repository and matches them against the items already in the UI state's "continue_watching"
 * category. It rewrites the progress percent of matched items and publishes a new state. It then
 * forces the view model's continue-watching refresh and the launcher repository refresh. Any
 * throwable from the patch step is caught, so the two refresh calls still run. The launcher
 * refresh error is swallowed unless it is a cancellation.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException

/**
 * Patches the continue-watching row with progress from watch history, then triggers a full refresh.
 */
internal class HomeViewModelClosure10x1(
    private val scope: CoroutineScope,
    private val viewModel: HomeViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Update progress of the items already shown before the full refresh
        try {
            val displayEntries = viewModel.watchHistoryRepository.getContinueWatching()
            if (displayEntries.isNotEmpty()) {
                val currentCategories = viewModel._uiState.value.categories.toMutableList()
                // indexOfFirst returns -1 when the row is absent, so nothing is patched.
                val cwIndex = currentCategories.indexOfFirst { it.id == "continue_watching" }
                if (cwIndex >= 0) {
                    val cwCat = currentCategories[cwIndex]
                    // firstOrNull below takes the first match in this order, so duplicate keys
                    // resolve to whichever entry the comparator ranks first.
                    val sortedEntries = displayEntries.sortedWith(HomeViewModelMergeContinueWatchingResumeDataInlinedSortedByDescendingClosure())

                    val updatedItems = cwCat.items.map { item ->
                        val mediaType = if (item.mediaType == MediaType.TV) "tv" else "movie"
                        val season = item.nextEpisode?.seasonNumber ?: -1
                        val episode = item.nextEpisode?.episodeNumber ?: -1
                        // A null nextEpisode maps to -1 on both sides, e.g. "movie:550:-1:-1", so
                        // movies match entries with null season and episode. A show gives, e.g.,
                        // "tv:1399:2:5".
                        val key = "$mediaType:${item.id}:$season:$episode"
                        val matched = sortedEntries.firstOrNull { entry ->
                    val eSeason = entry.season ?: -1
                    val eEpisode = entry.episode ?: -1
                            "${entry.media_type}:${entry.show_tmdb_id}:$eSeason:$eEpisode" == key
                        }

                        if (matched != null) {
                    // The progress fraction is scaled to a truncated percent, and a zero result
                    // falls back to position/duration: progress 0, position 600, duration 2400
                    // gives 25. The clamp turns 1.2 (120) into 100.
                    val reconciledProgress = (matched.progress * 100f).toInt().let { percent ->
                                if (percent > 0) percent
                                else if (matched.duration_seconds > 0 && matched.position_seconds > 0) {
                                    ((matched.position_seconds.toFloat() / matched.duration_seconds.toFloat()) * 100f).toInt()
                                } else percent
                            }.coerceIn(0, 100)
                            item.copy(progress = reconciledProgress)
                        } else {
                            // Unmatched items keep their previous progress.
                            item
                        }
                    }
                    currentCategories[cwIndex] = cwCat.copy(items = updatedItems)
                    viewModel._uiState.value = viewModel._uiState.value.copy(categories = currentCategories)
                }
            }
        } catch (e: Throwable) { }

        // This runs even when the patch above failed.
        viewModel.refreshContinueWatchingOnly(force = true)
        try {
            viewModel.launcherContinueWatchingRepository.refreshForCurrentProfile()
        } catch (e: Exception) { if (e is CancellationException) throw e }
    }
}
