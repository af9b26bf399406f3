/*
 * Coroutine body that returns the view model's adjacentEpisodeIdentity result for args.mediaId and
 * the captured current episode, with false as the flag; a null result passes straight through.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.EpisodeIdentity
import kotlinx.coroutines.CoroutineScope

internal class PlayerScreenPlayerScreenContentClosure8x1x1(
    private val viewModel: PlayerViewModel,
    private val args: PlayerScreenArgs,
    private val current: EpisodeIdentity,
) : suspend (CoroutineScope) -> EpisodeIdentity? {

    // Looks up the previous episode
    override suspend fun invoke(scope: CoroutineScope): EpisodeIdentity? =
        viewModel.adjacentEpisodeIdentity(
            args.mediaId,
            current,
            false,
        )
}
