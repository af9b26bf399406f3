/*
 * Adapts a plain load-more callback into a suspend function of a CoroutineScope.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope

/** Asks the row for its next page (the card near the row's end is composed). */
internal class HomeScreenContentRowClosure7x2x1x1x3x1x1(
    private val onLoadMore: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the scope and calls onLoadMore once per invocation, without suspending.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        onLoadMore()
    }
}
