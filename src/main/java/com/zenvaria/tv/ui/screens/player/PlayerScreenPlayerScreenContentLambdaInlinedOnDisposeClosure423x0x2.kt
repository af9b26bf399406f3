/*
 * Unregisters the playback receiver from the captured context when the effect is disposed.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure423x0x2(
    private val context: Context,
    private val receiver: PlaybackReceiver
) : DisposableEffectResult {
    override fun dispose() {
        // unregisterReceiver throws IllegalArgumentException if this receiver is not registered,
        // and nothing here catches it.
        context.unregisterReceiver(receiver)
    }
}
