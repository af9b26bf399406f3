/*
 * Pointer handler whose tap callback is empty, so taps in its area are detected but start no
 * action of their own.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object WatchlistScreenOledDrawerClosure2x1x4x1 : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke(): Unit =
        detectTapGestures(onTap = {})
}
