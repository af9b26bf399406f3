/*
 * Pointer input handler that detects taps but gives them an empty onTap, so a tap on its element
 * triggers nothing.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Holds no state, so one object instance serves every use.
 */
internal object LibraryCalendarPaneLibraryCalendarPaneClosure6x2x2x1 : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {})
    }
}
