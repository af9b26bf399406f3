/*
 * Counts keep-screen-on holds per window. The first acquire adds FLAG_KEEP_SCREEN_ON, and the
 * release that drops the count below one clears it. Both methods lock the object so counts stay
 * consistent across threads.
 */
package com.zenvaria.tv.ui.components

import android.view.Window
import android.view.WindowManager
import java.util.WeakHashMap

internal object KeepScreenOnRegistry {
    // Keep-on is tied to view/window lifetime.
    private val activeWindows = WeakHashMap<Window, Int>()

    @Synchronized
    fun acquire(window: Window) {
        val currentCount = activeWindows[window] ?: 0
        if (currentCount == 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        activeWindows[window] = currentCount + 1
    }

    @Synchronized
    fun release(window: Window) {
        // A window with no count is ignored, so extra releases do nothing.
        val currentCount = activeWindows[window] ?: return
        if (currentCount <= 1) {
            activeWindows.remove(window)
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activeWindows[window] = currentCount - 1
        }
    }
}
