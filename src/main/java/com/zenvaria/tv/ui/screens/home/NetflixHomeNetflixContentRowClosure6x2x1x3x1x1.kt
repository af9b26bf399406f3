/*
 * Suspend effect body that calls onLoadMore once each time it is launched and ignores the scope it
 * is given.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope

internal class NetflixHomeNetflixContentRowClosure6x2x1x3x1x1(
    private val onLoadMore: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onLoadMore.invoke()
    }
}
