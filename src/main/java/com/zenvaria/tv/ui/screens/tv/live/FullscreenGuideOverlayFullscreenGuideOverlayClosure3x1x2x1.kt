/*
 * Key handler for the guide overlay whose Boolean result reports whether the event was consumed.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

/** Consumes a left D-pad press (mirrored for RTL layouts) and forwards it to [onLeftClick]. */
internal class FullscreenGuideOverlayFullscreenGuideOverlayClosure3x1x2x1(
    private val isRtl: Boolean,
    private val onLeftClick: (() -> Unit)?
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown &&
            event.key.mirrorHorizontalForRtl(isRtl) == Key.DirectionLeft
        ) {
            // The press is consumed even when onLeftClick is null.
            onLeftClick?.invoke()
            true
        } else {
            // Key-up events and every key other than left return false, leaving them unconsumed.
            false
        }
    }
}
