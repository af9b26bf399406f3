/*
 * Serves as a waiting coroutine that ends once the preview frames around a seek target are all
 * cached in memory, or once that seek is no longer the current one.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.ui.screens.player.preview.SeekInteraction
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider
import com.zenvaria.tv.ui.screens.player.preview.seekPreviewNeighborTargets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Polls while this seek is still pending and any neighbouring preview frame is not yet in memory.
internal class PlayerScreenPlayerScreenContentClosure45x1x1(
    private val pending: SeekInteraction,
    private val seekInteraction: MutableState<SeekInteraction?>,
    private val duration: MutableLongState,
    private val seekPreviewProvider: SeekPreviewFrameProvider,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The check uses identity, so any new SeekInteraction object ends the loop even if its
        // fields are equal to pending's; null ends it too.
        while (seekInteraction.value === pending) {
            val neighbors = seekPreviewNeighborTargets(pending.targetMs, duration.longValue)
            // none is true when every neighbour already has a memory frame, and also when the
            // neighbour list is empty, so that case returns at once.
            if (neighbors.none { seekPreviewProvider.memoryFrameAt(it) == null }) {
                return
            }
            // Re-reads the seek state and the cache every 100 ms until one of the exit conditions
            // holds.
            delay(100)
        }
    }
}
