package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits until the subtitle has been played for two minutes while still selected,
 * then caches it as the confirmed match, preferring the auto-sync offset if it belongs to it.
 */
internal class PlayerViewModelRememberMatchAfterDwellClosure(
    private val viewModel: PlayerViewModel,
    private val key: String,
    private val subtitle: Subtitle,
    private val offsetMs: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var dwellMs = 0L
        // Only time spent playing counts towards the dwell
        while (dwellMs < 120000L) {
            delay(5000L)
            val selectedSubtitle = viewModel._uiState.value.selectedSubtitle
            // Stops as soon as the user switches subtitle or clears it, so nothing is cached for
            // an abandoned choice.
            if (selectedSubtitle == null || "${selectedSubtitle.provider}|${selectedSubtitle.id}" != key) {
                return
            }
            if (viewModel.lastIsPlaying) {
                dwellMs += 5000L
            }
        }

        val autoSync = viewModel._uiState.value.autoSync
        // The auto-sync offset is used only when it was computed for this same subtitle key;
        // otherwise the offset passed in is kept.
        val matchingSync = if (autoSync != null && viewModel._uiState.value.autoSyncSubtitleKey == key) {
            autoSync
        } else {
            null
        }
        viewModel.writeCachedMatch(subtitle, matchingSync?.offsetMs ?: offsetMs)
        viewModel.matchCacheConfirmed = true
    }
}
