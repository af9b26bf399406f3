/*
 * Reacts to ExoPlayer play-intent changes and stops playback from resuming when it should not.
 * After an idle return, the player's progress is discarded and the player is left. During an exit
 * transition, the player is only paused. Neither branch runs once playerReleased is true.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlayerScreenPlayerScreenContentListenerClosure41x1x1(
    private val viewModel: PlayerViewModel,
    private val exoPlayer: ExoPlayer,
    private val exitTransition: PlayerExitTransition,
    private val playerReleased: MutableState<Boolean>,
    private val leftForIdle: MutableState<Boolean>,
    private val onExitPlayer: () -> Unit,
    private val isInPipMode: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (
            playWhenReady &&
            viewModel.idleReturnCoordinator.shouldDiscardPlayer &&
            !playerReleased.value
        ) {
            // Marks the exit as idle-driven before progress is discarded and the player is left.
            leftForIdle.value = true
            viewModel.discardProgressForIdle()
            exoPlayer.pause()
            leaveIdlePlayer(exitTransition, exoPlayer, viewModel, onExitPlayer, playerReleased, isInPipMode, leftForIdle)
        } else if (playWhenReady && exitTransition.isExiting && !playerReleased.value) {
            // During an exit, a resume is undone by pausing, without discarding progress or
            // leaving again.
            exoPlayer.pause()
        }
    }
}
