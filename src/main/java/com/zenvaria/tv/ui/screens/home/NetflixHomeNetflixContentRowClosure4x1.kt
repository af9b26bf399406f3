/*
 * Keeps renderCacheReady in step with vertical motion when cacheInactiveRow and cacheSettled are
 * both true. In every other case it just clears the flag.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

internal class NetflixHomeNetflixContentRowClosure4x1(
    private val cacheInactiveRow: Boolean,
    private val renderCacheReady: MutableState<Boolean>,
    private val cacheSettled: MutableState<Boolean>,
    private val verticalAnimating: State<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (cacheInactiveRow && cacheSettled.value) {
            // The render cache only becomes ready once vertical motion has rested briefly.
            snapshotFlow { verticalAnimating.value }
                .collectLatest { animating ->
                    renderCacheReady.value = false
                    // collectLatest cancels a pending delay when motion resumes. So the flag is
                    // cleared on every change and set again only after 360 ms without
                    // interruption.
                    if (!animating) {
                        delay(360L)
                        renderCacheReady.value = true
                    }
                }
        } else {
            renderCacheReady.value = false
        }
    }
}
