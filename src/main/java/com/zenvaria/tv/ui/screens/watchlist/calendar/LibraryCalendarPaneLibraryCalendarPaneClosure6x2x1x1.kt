/*
 * Pointer input handler that listens for taps and sets showSources to false on each one, so a tap
 * hides whatever that flag shows.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class LibraryCalendarPaneLibraryCalendarPaneClosure6x2x1x1(
    private val showSources: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps suspending and handles each tap in turn until the pointer input
        // is cancelled.
        detectTapGestures(onTap = { showSources.value = false })
    }
}
