/*
 * Turns collection of the coordinator's idleReturns flow into a suspend function taking a
 * CoroutineScope. Every player value and state holder given to the constructor is passed unchanged
 * to a fresh Closure38x1x1x1 collector on each invoke.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.repository.IdleReturnCoordinator
import kotlinx.coroutines.CoroutineScope

// Collects idle-return signals for as long as the effect runs; the collector decides when to leave the player.
internal class PlayerScreenPlayerScreenContentClosure38x1x1(
    private val coordinator: IdleReturnCoordinator,
    private val idleReturnsAtStart: Long,
    private val exitTransition: PlayerExitTransition,
    private val exoPlayer: ExoPlayer,
    private val viewModel: PlayerViewModel,
    private val onExitPlayer: () -> Unit,
    private val playerReleased: MutableState<Boolean>,
    private val isInPipMode: MutableState<Boolean>,
    private val leftForIdle: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collect only returns when idleReturns completes or throws, so this invoke normally runs
        // until the calling coroutine is cancelled.
        coordinator.idleReturns.collect(
            PlayerScreenPlayerScreenContentClosure38x1x1x1(
                idleReturnsAtStart,
                exitTransition,
                exoPlayer,
                viewModel,
                onExitPlayer,
                playerReleased,
                isInPipMode,
                leftForIdle,
            )
        )
    }
}
