/*
 * Pointer handler that uses detectTapGestures with an empty onTap so taps stop at the element it
 * is attached to; having no state, one object serves every use.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object SettingsScreenMobileSettingsLayoutClosure11x5x2x1 : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Taps are consumed without any action.
        detectTapGestures(onTap = { })
    }
}
