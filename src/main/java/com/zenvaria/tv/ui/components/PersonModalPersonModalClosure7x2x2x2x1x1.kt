/*
 * Coroutine body that animates the lazy list so the item at the focused index scrolls into view,
 * reading that index when it runs rather than when it is created.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

internal class PersonModalPersonModalClosure7x2x2x2x1x1(
    private val knownForListState: LazyListState,
    private val focusedKnownForIndex: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        knownForListState.animateScrollToItem(focusedKnownForIndex.intValue)
    }
}
