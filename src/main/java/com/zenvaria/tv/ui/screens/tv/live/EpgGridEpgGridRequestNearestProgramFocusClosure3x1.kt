/*
 * Calls revealRow for row rowIdx of channelListState.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class EpgGridEpgGridRequestNearestProgramFocusClosure3x1(
    private val rowIdx: Int,
    private val channelListState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs at once with no frame wait; the scope argument is ignored.
        revealRow(channelListState, rowIdx)
    }
}
