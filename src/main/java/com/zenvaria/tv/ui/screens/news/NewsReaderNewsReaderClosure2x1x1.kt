package com.zenvaria.tv.ui.screens.news

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope

/** Scrolls the reader list by [delta] pixels with the default animation. */
internal class NewsReaderNewsReaderClosure2x1x1(
    private val list: LazyListState,
    private val delta: Float,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until the animated scroll ends. A negative delta scrolls back toward the top.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        list.animateScrollBy(delta)
    }
}
