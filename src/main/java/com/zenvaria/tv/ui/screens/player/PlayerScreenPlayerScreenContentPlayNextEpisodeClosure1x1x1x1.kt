/*
 * Suspend block that hands snapshot values, captured when it was built, to saveProgressAndWait, so
 * the saved progress reflects the moment of capture rather than the player's state when the block
 * runs.
 */
package com.zenvaria.tv.ui.screens.player

import kotlinx.coroutines.CoroutineScope

internal class PlayerScreenPlayerScreenContentPlayNextEpisodeClosure1x1x1x1(
    private val viewModel: PlayerViewModel,
    private val positionSnapshot: Long,
    private val durationSnapshot: Long,
    private val progressPercentSnapshot: Int,
    private val playbackStateSnapshot: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.saveProgressAndWait(
            position = positionSnapshot,
            duration = durationSnapshot,
            progressPercent = progressPercentSnapshot,
            force = false,
            playbackState = playbackStateSnapshot
        )
    }
}
