package com.zenvaria.tv.ui.components

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.ui.input.key.KeyEvent

/**
 * True for a Select or Enter press that the remote repeats while the key is held, so that a
 * modal opened by that press is not confirmed by its repeats.
 */
internal fun isRepeatedModalSelect(event: KeyEvent): Boolean {
    val native = event.nativeKeyEvent
    return native.repeatCount > 0 && native.keyCode in setOf(
        NativeKeyEvent.KEYCODE_DPAD_CENTER,
        NativeKeyEvent.KEYCODE_ENTER,
        NativeKeyEvent.KEYCODE_NUMPAD_ENTER
    )
}
