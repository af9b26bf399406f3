/*
 * Runs when a complete guide load finishes and drops the result if the config's sync signature has
 * changed since the load began. Small lists replace the whole snapshot and log coverage. Large
 * lists build a bounded, ordered set of channel ids, read their now/next on the IO dispatcher,
 * merge only those entries and log index counts. Both paths stamp
 * lastCompleteEpgBackfillCompletedAt.
 */
package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvSnapshot
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies a completed EPG load. Small lists take the complete snapshot directly; large lists
 * only merge guide data for a bounded set of priority channels.
 */
internal class TvViewModelStartCompleteEpgBackfillClosure2x1(
    private val viewModel: TvViewModel,
    private val state: TvUiState,
    private val largeList: Boolean,
    private val priorityChannelIds: Collection<String>,
    private val snapshot: IptvSnapshot,
    private val channels: List<IptvChannel>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentSync = viewModel._uiState.value
        // A signature change means the config changed during the load, so this result would
        // overwrite data for a different setup.
        if (syncSignature(currentSync.config) != syncSignature(state.config)) return
        if (!largeList) {
            // Keep the user's current favourites, hidden groups and group order.
            val enrichedSnapshot = snapshot.copy(
                favoriteGroups = currentSync.snapshot.favoriteGroups,
                favoriteChannels = currentSync.snapshot.favoriteChannels,
                hiddenGroups = currentSync.snapshot.hiddenGroups,
                groupOrder = currentSync.snapshot.groupOrder
            )
            viewModel.setUiState(
                currentSync.copy(
                    snapshot = enrichedSnapshot,
                    epgLoadingChannelIds = emptySet()
                )
            )
            // The ratio is truncated to a whole percent, e.g. 0.796 becomes 79, which is below 80
            // and logs the warning.
            val coverage = (viewModel.epgCoverageRatio(enrichedSnapshot) * 100f).toInt()
            viewModel.lastCompleteEpgBackfillCompletedAt = System.currentTimeMillis()
            System.err.println("[EPG-Complete] merged full guide coverage=$coverage%")
            if (coverage < 80) {
                AppLogger.breadcrumb("IPTV", "complete_epg_low_coverage channel_count=${viewModel.countBucket(channels.size)} coverage=$coverage", "warning")
            }
            return
        }
        // At most 3200 channels: the requested ones first, then those still loading, then the priority categories.
        val priorityIds = LinkedHashSet<String>(3200)
        // The LinkedHashSet drops duplicates and keeps insertion order. Each later source only
        // gets the slots still free, so the set never exceeds 3200. Duplicates can leave it
        // smaller, e.g. 3000 requested ids leave 200 slots for loading ids.
        priorityChannelIds
            .asSequence()
            .filter { it.isNotBlank() }
            .take(3200)
            .forEach { priorityIds.add(it) }
        currentSync.epgLoadingChannelIds
            .asSequence()
            .filter { it.isNotBlank() }
            .take(3200 - priorityIds.size)
            .forEach { priorityIds.add(it) }
        // The priority-category ids fill whatever room is left after the first two sources.
        viewModel.buildPriorityEpgChannelIds(currentSync, 360)
            .asSequence()
            .take(3200 - priorityIds.size)
            .forEach { priorityIds.add(it) }

        val visibleGuide = withContext(Dispatchers.IO) {
            val derived = viewModel.iptvRepository.reDeriveCachedNowNext(priorityIds).orEmpty()
            // When both maps have a key, the derived entry wins in visible + derived.
            val visible = snapshot.nowNext.filterKeys { it in priorityIds }
            if (visible.isEmpty()) derived else visible + derived
        }
        viewModel.mergeNowNext(visibleGuide)
        viewModel.lastCompleteEpgBackfillCompletedAt = System.currentTimeMillis()
        // Counts merged channels that actually carry programme data, for the log line.
        val coveredChannels = visibleGuide.count { viewModel.hasProgramData(it.value) }
        val indexedGuideChannelCount = try {
            viewModel.iptvRepository.indexedGuideChannelCount()
        } catch (e: Exception) {
            // Count failures only fall back to 0 for logging. Cancellation is rethrown so the
            // coroutine still stops.
            if (e is CancellationException) throw e
            0
        }
        val indexedGuideProgramCount = try {
            viewModel.iptvRepository.indexedGuideProgramCount()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            0
        }
        System.err.println("[EPG-Complete] indexed full guide; index=$indexedGuideChannelCount channels/$indexedGuideProgramCount programs; merged visible guide $coveredChannels/${priorityIds.size} channels")
    }
}
