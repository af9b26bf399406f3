package com.zenvaria.tv.ui.screens.player

import android.view.Surface
import android.view.SurfaceHolder
import androidx.compose.runtime.MutableState

/**
 * Keeps the frame rate surface state in sync with the SurfaceHolder's current surface,
 * clearing it when the surface is destroyed.
 */
class PlayerScreenPlayerScreenContentClosure83x3x1x1x1x1(
    private val frameRateSurfaceDelegate: MutableState<Surface?>,
) : SurfaceHolder.Callback {

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Both created and changed publish the holder's current surface, so observers always see
        // the latest one.
        frameRateSurfaceDelegate.value = holder.surface
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        frameRateSurfaceDelegate.value = holder.surface
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Cleared to null so nothing keeps using a destroyed surface.
        frameRateSurfaceDelegate.value = null
    }
}
