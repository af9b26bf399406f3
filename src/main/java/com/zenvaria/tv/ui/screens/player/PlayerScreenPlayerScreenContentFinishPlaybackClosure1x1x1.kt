/*
 * Saves the final playback progress, waiting at most two seconds, and then calls the exit callback
 * unless the coroutine itself is cancelled.
 */
package com.zenvaria.tv.ui.screens.player

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal class PlayerScreenPlayerScreenContentFinishPlaybackClosure1x1x1(
    private val onExitPlayer: () -> Unit,
    private val viewModel: PlayerViewModel,
    private val finalPosition: Long,
    private val finalDuration: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Save progress with a short timeout, then exit regardless of save result.
        try {
            // A save running past 2000 ms is abandoned with TimeoutCancellationException, which is
            // caught first and ignored.
            withTimeout(2000L) {
                viewModel.saveProgressAndWait(finalPosition, finalDuration, 100, false, 4)
            }
        } catch (_: TimeoutCancellationException) {
        } catch (e: CancellationException) {
            // Any other cancellation is rethrown, so the exit callback is skipped.
            throw e
        } catch (_: Exception) {
        }
        onExitPlayer()
    }
}
