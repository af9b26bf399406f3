package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import kotlinx.coroutines.CoroutineScope

/**
 * Starts playback only after the next frame, reading the player from [playerState] at that point.
 */
internal class HomeTrailerPreviewHomeTrailerPreviewClosure5x1(
    private val revealPlayer: Boolean,
    private val playerState: MutableState<YouTubePlayer?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!revealPlayer) return
        // Waiting one frame lets the player view be shown before playback starts; the player is
        // read afterwards so one set meanwhile is used.
        withFrameNanos { }
        // Does nothing if no player has been set yet.
        playerState.value?.play()
    }
}
