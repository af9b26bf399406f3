/*
 * Pointer handler that calls the given close callback on any tap inside the area it is attached
 * to.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class WatchlistScreenOledDrawerClosure2x1x2x1(
    private val close: () -> Unit,
) : PointerInputEventHandler {
    /**
     * detectTapGestures keeps listening for the whole time the handler is active, so every tap
     * closes, not just the first.
     */
    override suspend fun PointerInputScope.invoke(): Unit =
        detectTapGestures { close() }
}
