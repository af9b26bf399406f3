/*
 * Coroutine body that forwards args.mediaId, the captured current episode and true to
 * adjacentEpisodeIdentity on the view model, returning its possibly null EpisodeIdentity
 * unchanged.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.EpisodeIdentity
import kotlinx.coroutines.CoroutineScope

internal class PlayerScreenPlayerScreenContentNextClosure8x1x1(
    private val viewModel: PlayerViewModel,
    private val args: PlayerScreenArgs,
    private val current: EpisodeIdentity,
) : suspend (CoroutineScope) -> EpisodeIdentity? {

    // Looks up the next episode
    override suspend fun invoke(scope: CoroutineScope): EpisodeIdentity? =
        viewModel.adjacentEpisodeIdentity(
            args.mediaId,
            current,
            true,
        )
}
