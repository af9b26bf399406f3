/*
 * Applies a manual subtitle pick as a suspend block. It waits up to 6 seconds for
 * PlayerViewModelSelectSubtitleLocalizedClosure1x1 to produce a localized copy, then passes that
 * copy, or the original subtitle, to applySelectedSubtitle. The pick is applied only if the view
 * model's subtitleLocalizeGeneration still equals the generation captured at construction. The
 * finally step clears subtitleSelectionPending on every exit path, including cancellation, under
 * the same generation check.
 */
package com.zenvaria.tv.ui.screens.player

import android.util.Log

import com.zenvaria.tv.data.model.Subtitle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

class PlayerViewModelSelectSubtitleClosure(
    private val generation: Long,
    private val model: PlayerViewModel,
    private val subtitle: Subtitle
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // resolved is null when the 6000 ms limit expires, and the code then serves the remote
            // subtitle.
            val resolved = withTimeoutOrNull(
                6_000L,
                PlayerViewModelSelectSubtitleLocalizedClosure1x1(subtitle, model)
            )
            // A newer tap (or generation bump) made this selection stale: don't apply it.
            if (generation != model.subtitleLocalizeGeneration) {
                subtitle.label
                return
            }
            if (resolved == null) {
                Log.w("SubMatch", "manual pick not localized (serving remote): ${subtitle.label}")
            }
            model.applySelectedSubtitle(resolved ?: subtitle)
        } finally {
            clearSubtitleSelectionPending()
        }
    }

    private fun clearSubtitleSelectionPending() {
        // Only the generation's owner may clear the guard.
        if (generation != model.subtitleLocalizeGeneration) return
        // Skipping when the flag is already false avoids rewriting unchanged UI state.
        if (!model._uiState.value.subtitleSelectionPending) return
        model._uiState.value = model._uiState.value.copy(subtitleSelectionPending = false)
    }
}
