package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Coroutine body that copies the previewed event into the settled slot after an optional pause.
 */
internal class SportsGuidePaneSportsGuidePaneHeroClosure15x2x1x5x5x1x1x1(
    private val settled: MutableState<SportsGuideEvent?>,
    private val previewEvent: MutableState<SportsGuideEvent?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait briefly before switching only when an event is already settled on screen.
        if (settled.value != null && previewEvent.value != null) delay(110L)
        // Runs whether or not the delay happened, so the first preview, or clearing to null, takes
        // effect at once.
        settled.value = previewEvent.value
    }
}
