/*
 * Freezes the elapsed show time while buffering. The first buffering pass stores
 * currentElapsedShowMs, later passes keep that stored value, and leaving buffering clears it to
 * null.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class FullscreenHudFullscreenHudClosure7x1x4x1(
    private val isBuffering: Boolean,
    private val currentElapsedShowMs: Long,
    private val frozenElapsedMs: MutableState<Long?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isBuffering) {
            if (frozenElapsedMs.value == null) {
                frozenElapsedMs.value = currentElapsedShowMs
            }
        } else {
            frozenElapsedMs.value = null
        }
    }
}
