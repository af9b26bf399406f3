/*
 * Switches playback to the next episode. If shouldSaveProgress is set, it first runs a block built
 * from the view model and the position, duration, percent and playback-state snapshots, with a
 * 2000 ms timeout. It then calls args.onPlayNext with the next episode's identity, addon id,
 * source name and binge group. A timeout or ordinary exception from the block is swallowed so the
 * switch still happens; any other cancellation is rethrown, and onPlayNext is then not reached.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.EpisodeIdentity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal class PlayerScreenPlayerScreenContentPlayNextEpisodeClosure1x1x1(
    private val shouldSaveProgress: Boolean,
    private val args: PlayerScreenArgs,
    private val nextIdentity: EpisodeIdentity,
    private val nextAddonId: String,
    private val nextSourceName: String,
    private val nextBingeGroup: String,
    private val viewModel: PlayerViewModel,
    private val positionSnapshot: Long,
    private val durationSnapshot: Long,
    private val progressPercentSnapshot: Int,
    private val playbackStateSnapshot: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            if (shouldSaveProgress) {
                withTimeout(
                    2000L,
                    PlayerScreenPlayerScreenContentPlayNextEpisodeClosure1x1x1x1(
                        viewModel,
                        positionSnapshot,
                        durationSnapshot,
                        progressPercentSnapshot,
                        playbackStateSnapshot,
                    ),
                )
            }
        } catch (e: TimeoutCancellationException) {
            // A timed-out save counts as a failed save; the next episode starts anyway
        } catch (e: CancellationException) {
            // TimeoutCancellationException is a subclass of this type, so its catch must stay
            // above this one or timeouts would be rethrown. Reaching here means the surrounding
            // coroutine itself was cancelled, so the cancellation propagates instead of starting
            // the next episode.
            throw e
        } catch (e: Exception) {
            // Saving progress is best effort; the next episode starts anyway
        }
        // Reached after a finished save, a skipped save, a timeout or a swallowed exception.
        args.onPlayNext(nextIdentity, nextAddonId, nextSourceName, nextBingeGroup)
    }
}
