/*
 * Key handler that moves focus from its field to the first result when D-pad Down is pressed and
 * results is not empty. It hands the keyboard controller, list state, scope and focus requester to
 * focusFirstResult, then returns true to consume the event. Other keys, or an empty list, return
 * false so default handling goes on.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

internal class SearchOverlaySearchOverlayClosure6x2x1x2x1(
    private val results: MutableState<List<SearchResult>>,
    private val keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController,
    private val resultListState: androidx.compose.foundation.lazy.LazyListState,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val firstResultFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown matches, so the KeyUp of the same press falls through unhandled.
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown && results.value.isNotEmpty()) {
            focusFirstResult(keyboardController, resultListState, coroutineScope, results, firstResultFocus)
            return true
        }
        return false
    }
}
