/*
 * Disposal result that restores the saved orientation when its effect leaves composition. With a
 * null activity it does nothing.
 */
package com.zenvaria.tv.ui.screens.player

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure26x0x1(
    private val activity: Activity?,
    private val previousOrientation: Int
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = previousOrientation
    }
}
