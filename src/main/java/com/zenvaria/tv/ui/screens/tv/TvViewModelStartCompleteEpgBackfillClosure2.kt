/*
 * Coroutine body for a full guide backfill. It first waits an idle delay chosen from the list
 * size, the force flag and whether guide data already exists. It then either defers to the view
 * model while live playback runs, or marks the backfill as in progress and loads a full repository
 * snapshot under a 15-minute cap. A timeout, a failure or an empty snapshot clears
 * lastCompleteEpgBackfillKey and leaves a warning breadcrumb. A usable snapshot is passed with the
 * original channels to a block run on the Main dispatcher.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvLoadProgress
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * When percent is null, trim drops the trailing space left by the template.
 */
private fun logProgress(it: IptvLoadProgress) {
    System.err.println("[EPG-Complete] ${it.message} ${it.percent ?: ""}".trim())
}

internal class TvViewModelStartCompleteEpgBackfillClosure2(
    private val largeList: Boolean,
    private val force: Boolean,
    private val hasGuideData: Boolean,
    private val viewModel: TvViewModel,
    private val streamingXmlBackfill: Boolean,
    private val priorityChannelIds: Collection<String>,
    private val channels: List<IptvChannel>,
    private val coverage: Float,
    private val state: TvUiState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Idle delay before the full guide index starts
        val delayMs = when {
            // Branch order matters: a large list never reaches the hasGuideData case. A non-forced
            // large list waits 180_000 ms (3 minutes), and a forced one starts at once.
            largeList && !force -> 180_000L
            largeList -> 0L
            hasGuideData -> 2_000L
            else -> 250L
        }

        delay(delayMs)
        // Checked after the delay so that playback started during the wait is caught; the priority
        // ids are handed back and nothing is loaded.
        if (viewModel.liveTvPlaybackActive && !streamingXmlBackfill) {
            viewModel.deferCompleteEpgBackfill(priorityChannelIds)
            return
        }

        if (largeList) {
            System.err.println("[EPG-Complete] Starting large-list full guide index after idle delay")
        }
        viewModel.setEpgBackfillInProgress(true)

        val full = try {
            // 900_000 ms is 15 minutes; hitting the limit yields null, the same outcome as a
            // caught failure.
            withTimeoutOrNull(900_000L) {
                viewModel.iptvRepository.loadSnapshot(
                    force = false,
                    onProgress = { logProgress(it) }
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so the enclosing coroutine still cancels; this catch must come before the
            // Throwable one, which would otherwise swallow it.
            System.err.println("[EPG-Complete] Full guide backfill cancelled")
            throw e
        } catch (e: Throwable) {
            AppLogger.recordException(
                e,
                mapOf(
                    "error_area" to "IPTV",
                    "iptv_phase" to "complete_epg_backfill",
                    "channel_count" to viewModel.countBucket(channels.size),
                    "start_coverage_pct" to (coverage * 100f).toInt().toString()
                )
            )
            null
        }

        if (full == null) {
            viewModel.lastCompleteEpgBackfillKey = null
            AppLogger.breadcrumb(
                "IPTV",
                "complete_epg_backfill_timeout " +
                    "channel_count=${viewModel.countBucket(channels.size)} " +
                    "start_coverage_pct=${(coverage * 100f).toInt()}",
                "warning"
            )
            return
        }

        // A snapshot lacking either channels or now/next entries counts as unusable, and both
        // sizes are logged.
        if (full.channels.isEmpty() || full.nowNext.isEmpty()) {
            viewModel.lastCompleteEpgBackfillKey = null
            AppLogger.breadcrumb(
                "IPTV",
                "complete_epg_backfill_empty " +
                    "channel_count=${viewModel.countBucket(channels.size)} " +
                    "snapshot_channels=${full.channels.size} " +
                    "snapshot_now_next=${full.nowNext.size}",
                "warning"
            )
            return
        }

        // The second argument is the suspend block itself, so applying the snapshot runs on the
        // main thread.
        withContext(
            Dispatchers.Main,
            TvViewModelStartCompleteEpgBackfillClosure2x1(
                viewModel,
                state,
                largeList,
                priorityChannelIds,
                full,
                channels
            )
        )
    }
}
