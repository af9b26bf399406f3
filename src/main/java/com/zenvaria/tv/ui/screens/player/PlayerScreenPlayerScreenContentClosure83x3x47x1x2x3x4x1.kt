/*
 * Seeks playback to the tapped point of the trackbar, using the tap x as the same fraction of the
 * duration. While casting, the seek goes to the cast session. Otherwise it goes to the local
 * player, unless that player has been released.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.cast.CastManager

internal class PlayerScreenPlayerScreenContentClosure83x3x47x1x2x3x4x1(
    private val isCasting: Boolean,
    private val castManager: CastManager,
    private val exoPlayer: ExoPlayer,
    private val duration: MutableLongState,
    private val trackbarWidthPx: MutableIntState,
    private val playerReleased: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { offset ->
                if (duration.longValue > 0L && trackbarWidthPx.intValue > 0) {
                    // A tap at x 500 on a 1000 px bar for a 90000 ms item gives ratio 0.5 and a
                    // seek to 45000 ms.
                    val ratio = (offset.x / trackbarWidthPx.intValue).coerceIn(0f, 1f)
                    val seekWorker = ratio * duration.longValue
                    val seekValue = seekWorker.toLong()
                    if (isCasting) {
                        castManager.seekTo(seekValue)
                    } else if (!playerReleased.value) {
                        exoPlayer.seekTo(seekValue)
                    }
                }
            }
        )
    }
}
