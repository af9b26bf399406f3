/*
 * Waits one frame, then calls revealRow for row rowIdx of channelListState. The scope argument is
 * not used.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope

internal class EpgGridEpgGridRequestNearestProgramFocusClosure2(
    private val rowIdx: Int,
    private val channelListState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the next frame, so revealRow runs only after a frame has passed.
        withFrameNanos { }
        revealRow(channelListState, rowIdx)
    }
}
