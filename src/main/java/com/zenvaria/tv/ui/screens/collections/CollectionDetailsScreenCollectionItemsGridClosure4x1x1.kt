package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits briefly, then promotes the focused key to the preview key.
 */
internal class CollectionDetailsScreenCollectionItemsGridClosure4x1x1(
    private val focusedKey: MutableState<String?>,
    private val previewKey: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A newer focus cancels this wait when the effect restarts, so quick focus moves skip the
        // preview.
        delay(100L)
        previewKey.value = focusedKey.value
    }
}
