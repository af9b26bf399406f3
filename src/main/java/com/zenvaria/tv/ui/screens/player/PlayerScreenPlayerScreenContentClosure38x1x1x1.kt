/*
 * Idle returns counted after the player opened lead, when the coordinator flags the player, to
 * discarded progress, a pause and a hand-off to leaveIdlePlayer. Both functions set the shared
 * leftForIdle state. leaveIdlePlayer checks playerReleased and exitTransition.isExiting, so
 * repeated emissions start only one exit.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector of the idle-return count: an idle return that came after the player opened, while the
 * coordinator marks the open player stale, discards its progress and leaves the player.
 */
internal class PlayerScreenPlayerScreenContentClosure38x1x1x1(
    private val idleReturnsAtStart: Long,
    private val exitTransition: PlayerExitTransition,
    private val exoPlayer: ExoPlayer,
    private val viewModel: PlayerViewModel,
    private val onExitPlayer: () -> Unit,
    private val playerReleased: MutableState<Boolean>,
    private val isInPipMode: MutableState<Boolean>,
    private val leftForIdle: MutableState<Boolean>,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // The count as it stood when the player opened is not a new idle return.
        if (value <= idleReturnsAtStart) return
        // A released player is never touched again, and a player the coordinator does not flag
        // keeps playing.
        if (!viewModel.idleReturnCoordinator.shouldDiscardPlayer || playerReleased.value) return
        leftForIdle.value = true
        viewModel.discardProgressForIdle()
        // Pausing here stops playback even when leaveIdlePlayer returns early because an exit is
        // already running.
        exoPlayer.pause()
        leaveIdlePlayer(exitTransition, exoPlayer, viewModel, onExitPlayer, playerReleased, isInPipMode, leftForIdle)
    }
}

/**
 * Leaves a player that went stale while the app was idle: the exit starts once, playback holds
 * still and the screen goes back. Nothing happens once the player is released or already leaving.
 */
internal fun leaveIdlePlayer(
    exitTransition: PlayerExitTransition,
    exoPlayer: ExoPlayer,
    viewModel: PlayerViewModel,
    onExitPlayer: () -> Unit,
    playerReleased: MutableState<Boolean>,
    isInPipMode: MutableState<Boolean>,
    leftForIdle: MutableState<Boolean>,
) {
    if (playerReleased.value || exitTransition.isExiting) return
    // Set before the exit callback runs, so any later call returns at the guard above.
    exitTransition.isExiting = true
    leftForIdle.value = true
    exoPlayer.playWhenReady = false
    // A player shown in a picture-in-picture window leaves it as it closes.
    isInPipMode.value = false
    viewModel.playbackDiag("Leaving the player after an idle return")
    onExitPlayer()
}
