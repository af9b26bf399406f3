/*
 * Tears down a tile's playback when its effect is disposed: the stream session is closed and
 * cleared first, then the player is released.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.network.IptvStreamSession

class MultiviewOverlayMultiviewTilePlayerLambdaInlinedOnDisposeClosure11x0x1(
    private val player: ExoPlayer,
    private val session: MutableState<IptvStreamSession?>,
) : DisposableEffectResult {
    override fun dispose() {
        session.value?.close()
        session.value = null
        player.release()
    }
}
