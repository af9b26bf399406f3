/*
 * Moves one ExoPlayer between the mini and full-screen PlayerView holders to match the full-screen
 * flag, and is run as a suspend block. It does nothing when no player exists or the player is
 * released. Otherwise it detaches the player from the inactive view at once, and attaches it to
 * the active view 50 ms later through that view's message queue.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.compose.runtime.MutableState
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope

@OptIn(
    UnstableApi::class
)
internal class TvScreenTvScreenClosure31x1(
    private val exoPlayer: MutableState<ExoPlayer?>,
    private val isPlayerReleased: MutableState<Boolean>,
    private val isFullScreen: MutableState<Boolean>,
    private val miniPlayerView: MutableState<PlayerView?>,
    private val fullPlayerView: MutableState<PlayerView?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit {
        val player = exoPlayer.value ?: return
        if (isPlayerReleased.value) return
        // The inactive view is cleared right away, but the active one is set only after the delay,
        // so for those 50 ms neither view holds the player.
        if (isFullScreen.value) {
            // Clear mini player
            miniPlayerView.value?.player = null
            // Full mode: attach player to the full surface after a short delay
            fullPlayerView.value?.let { pv ->
                pv.postDelayed({
                    // The released flag is read again inside the posted action because the player
                    // can be released during the delay, and a released player should not be bound
                    // to a view.
                    if (!isPlayerReleased.value) {
                        pv.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        pv.player = player
                        pv.requestLayout()
                        pv.invalidate()
                    }
                }, 50)
            }
        } else {
            // Clear full player
            fullPlayerView.value?.player = null
            // Mini mode: attach player to the mini surface after a short delay
            miniPlayerView.value?.let { pv ->
                pv.postDelayed({
                    if (!isPlayerReleased.value) {
                        pv.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        pv.player = player
                        pv.requestLayout()
                        pv.invalidate()
                    }
                }, 50)
            }
        }
    }
}
