/*
 * Acts as a gate: it suspends until the observed PlayerUiState reports subtitlesPreloaded as true,
 * then returns true. snapshotFlow re-reads latestUiState whenever that state changes.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

// Waits until the subtitle preload reports complete.
internal class PlayerScreenPlayerScreenContentGateReadyClosure59x1x1(
    private val latestUiState: State<PlayerUiState>,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        snapshotFlow { latestUiState.value.subtitlesPreloaded }.first { it }
}
