/*
 * Detects taps and does nothing with them, so tap detectors on enclosing elements, which wait for
 * unconsumed presses, don't fire.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object SearchOverlaySearchOverlayClosure6x1x1 : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { /* absorb */ })
    }
}
