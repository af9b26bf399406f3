package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Restores focus after a picker closes: the sport pill when the sport picker
 * was open, the day chips otherwise. Skipped for touch input.
 */
internal class SportsGuidePaneSportsGuidePaneClosure15x9x1(
    private val touch: Boolean,
    private val lastPicker: MutableState<SportsPicker?>,
    private val picker: MutableState<SportsPicker?>,
    private val sportPillFocus: FocusRequester,
    private val dayChipsFocus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // lastPicker is updated before any early return, so the next run compares against this
        // picker state even when focus is not restored now.
        val previousPicker = lastPicker.value
        lastPicker.value = picker.value
        // Focus is restored only when a picker has just closed (previous set, current null) and
        // input is not touch.
        if (picker.value != null || previousPicker == null || touch) return

        // Wait two frames before restoring focus.
        repeat(2) { withFrameNanos { } }
        // Any picker other than Sport returns focus to the day chips; requestFocus failures are
        // swallowed so a missing focus target does not crash the effect.
        runCatching { if (previousPicker != SportsPicker.Sport) dayChipsFocus.requestFocus() else sportPillFocus.requestFocus() }
    }
}
