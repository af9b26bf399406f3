/*
 * The target item index is derived from focusedIndex and capped, then looked up among the
 * currently visible items to choose between the two scroll paths.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Waits one frame, then brings the focused catalog row into view: jumps to it when it
 * is not laid out, otherwise animates by the computed scroll delta.
 */
internal class SettingsScreenCatalogsSettingsClosure3x1(
    private val focusedIndex: Int,
    private val catalogs: List<CatalogConfig>,
    private val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Negative indexes return before any frame wait.
        if (focusedIndex < 0) return
        // Suspends until the next frame so layoutInfo reflects the latest layout rather than the
        // one from before focus changed.
        withFrameNanos { }

        // The cap is catalogs.size + 3; for example, focusedIndex 9 with 2 catalogs gives 10,
        // which is capped to 5.
        val itemIndex = (focusedIndex + 1).coerceAtMost(catalogs.size + 3)
        val layoutInfo = listState.layoutInfo
        val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == itemIndex }
        if (itemInfo == null) {
            listState.animateScrollToItem(itemIndex)
            return
        }
        val delta = settingsCategoryScrollDelta(
            itemOffset = itemInfo.offset,
            itemSize = itemInfo.size,
            viewportStart = layoutInfo.viewportStartOffset,
            viewportEnd = layoutInfo.viewportEndOffset,
            center = false
        )
        // A zero delta skips the 100 ms animation entirely.
        if (delta != 0f) {
            listState.animateScrollBy(delta, tween(durationMillis = 100, easing = FastOutSlowInEasing))
        }
    }
}
