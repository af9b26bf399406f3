/*
 * Fills in now/next guide data for a leading batch of channel ids that lack it. It first tries the
 * cache, then refreshes favorites over the network, then the other channels, and queues favorites
 * outside the batch for a background refresh. The shared view-model state is read after each step,
 * so later steps see earlier results. The batch is marked loading first and cleared last.
 */
package com.zenvaria.tv.ui.screens.tv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TvViewModelPrefetchVisibleCategoryEpgClosure(
    private val missingIds: List<String>,
    private val firstPaintLimit: Int,
    private val eagerLimit: Int,
    private val orderedIds: List<String>,
    private val viewModel: TvViewModel,
    private val selectedId: String?,
    private val allowFocusedNetworkRefresh: Boolean,
    private val favoriteIds: HashSet<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The batch size is capped by the list length. Example: firstPaintLimit 8, eagerLimit 20
        // and 15 ordered ids give the first 15 missing ids. The linked set drops duplicates and
        // keeps their order.
        val targetIds = missingIds
            .take(minOf(maxOf(firstPaintLimit, eagerLimit), orderedIds.size))
            .toCollection(linkedSetOf())
        val startedAt = System.currentTimeMillis()
        viewModel.markEpgLoading(targetIds)
        viewModel.refreshGuideFromCache(targetIds)
        // Counted after the cache refresh, so this logs cache hits only.
        val fromCache = targetIds.count { viewModel.hasUsefulGuideDataFor(it) }
        System.err.println(
            "[EPG-StartupCache] visible=$fromCache/${targetIds.size} selected=${selectedId ?: ""} " +
                "in ${System.currentTimeMillis() - startedAt}ms"
        )

        // Recomputed after the cache step, so only ids the cache could not fill go to the network.
        val missingVisible = targetIds.filterNotTo(linkedSetOf()) { viewModel.hasUsefulGuideDataFor(it) }
        val favoriteVisible = missingVisible
            .filter { it in favoriteIds }
            .take(12)
            .toCollection(linkedSetOf())
        if (favoriteVisible.isNotEmpty()) {
            System.err.println("[EPG-StartupCache] large favorite network refresh=${favoriteVisible.size}/${missingVisible.size}")
            // Only the returned ids are fetched and later released. An empty claim skips the
            // fetch.
            val claimedFavorites = viewModel.claimEpgNetworkRefresh(favoriteVisible, true)
            if (claimedFavorites.isNotEmpty()) {
                // The claim is always released, also when the refresh fails.
                val refreshed = try {
                    withContext(
                        Dispatchers.IO,
                        TvViewModelPrefetchVisibleCategoryEpgRefreshedClosure1x1(viewModel, claimedFavorites)
                    )
                } finally {
                    viewModel.releaseEpgNetworkRefresh(claimedFavorites)
                }
                // A null or empty result merges nothing.
                if (!refreshed.isNullOrEmpty()) viewModel.mergeNowNext(refreshed)
            }
        }

        // Favorites handled above are left out; without focus the refresh is capped at 24 channels.
        val remainingVisible = missingVisible - favoriteVisible
        // Example: with 30 remaining and no focused refresh, 24 are fetched; with focused refresh
        // allowed, all 30 are fetched.
        val networkVisible: Collection<String> = when {
            allowFocusedNetworkRefresh -> remainingVisible
            remainingVisible.isNotEmpty() -> remainingVisible.take(24)
            else -> emptyList()
        }
        if (networkVisible.isNotEmpty()) {
            System.err.println(
                "[EPG-StartupCache] focused network refresh=${networkVisible.size}/${missingVisible.size}"
            )
            val claimed = viewModel.claimEpgNetworkRefresh(networkVisible, true)
            if (claimed.isNotEmpty()) {
                val refreshed = try {
                    withContext(Dispatchers.IO) {
                        // A failing fetch becomes null, so the finishing steps below still run.
                        runCatching {
                            viewModel.iptvRepository.refreshEpgForChannels(claimed, claimed.size, false)
                        }.getOrNull()
                    }
                } finally {
                    viewModel.releaseEpgNetworkRefresh(claimed)
                }
                if (!refreshed.isNullOrEmpty()) viewModel.mergeNowNext(refreshed)
            }
        }

        // Favorites outside this batch that still lack guide data are queued for a background refresh.
        val favoriteGuideIds = orderedIds
            .filter { it in favoriteIds }
            .filterNot { it in targetIds }
            .filterNot { viewModel.hasUsefulGuideDataFor(it) }
        // At most 28 favorites are queued.
        val preferredVisible = favoriteGuideIds
            .take(28)
        if (preferredVisible.isNotEmpty()) viewModel.enqueueVisibleEpgRefresh(preferredVisible, selectedId)

        // Checked after both refreshes, so only ids still without data are reported.
        val stillActuallyMissing = targetIds.filterNot { viewModel.hasUsefulGuideDataFor(it) }
        viewModel.finishEpgAttempt(stillActuallyMissing)
        // Clears the same set marked loading at the start.
        viewModel.clearEpgLoading(targetIds)
    }
}

/**
 * Reads the current UI snapshot, so it reflects any merges already made.
 */
private fun TvViewModel.hasUsefulGuideDataFor(id: String): Boolean =
    hasUsefulVisibleGuideData(_uiState.value.snapshot.nowNext[id])
